/*
 * Maps RMessage objects to the 22 columns of the RMESSAGE table and back. createTable and
 * dropTable manage the schema, bindValues copies an entity's fields into an insert or update
 * statement, and readEntity rebuilds an entity from a cursor row. Field ordinal n in Properties is
 * bind index n+1 and cursor column offset+n, matching the column order in createTable. Adding or
 * reordering a field therefore means changing all four places together. The two Boolean fields are
 * stored as INTEGER 0 or 1, and isVip is stored as TEXT.
 */
package calnelia.com.yidian.global.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import calnelia.com.yidian.bean.RMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RMESSAGE", in greenDAO 2.1's generated form.
 */
public class RMessageDao extends AbstractDao<RMessage, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "RMESSAGE";

    /**
     * Properties of entity RMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 21 give the column positions; only Id has the primary-key flag set, and it
         * maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChatToId = new Property(1, String.class, "chatToId", false, "CHAT_TO_ID");
        public final static Property BelongId = new Property(2, String.class, "belongId", false, "BELONG_ID");
        public final static Property Mt = new Property(3, Integer.class, "mt", false, "MT");
        public final static Property St = new Property(4, Integer.class, "st", false, "ST");
        public final static Property InOut = new Property(5, Integer.class, "inOut", false, "IN_OUT");
        public final static Property IsRead = new Property(6, Integer.class, "isRead", false, "IS_READ");
        /**
         * date is held as a Long and stored in an INTEGER column.
         */
        public final static Property Date = new Property(7, Long.class, "date", false, "DATE");
        public final static Property NickName = new Property(8, String.class, "nickName", false, "NICK_NAME");
        public final static Property HeadImg = new Property(9, String.class, "headImg", false, "HEAD_IMG");
        public final static Property Gender = new Property(10, Integer.class, "gender", false, "GENDER");
        public final static Property UserType = new Property(11, Integer.class, "userType", false, "USER_TYPE");
        public final static Property Msg = new Property(12, String.class, "msg", false, "MSG");
        public final static Property ExtraInfo = new Property(13, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property GroupInfo = new Property(14, String.class, "groupInfo", false, "GROUP_INFO");
        public final static Property LocalFilePath = new Property(15, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        /**
         * Boolean properties map to INTEGER columns holding 1 or 0; see bindValues and readEntity.
         */
        public final static Property IsPhotoSent = new Property(16, Boolean.class, "isPhotoSent", false, "IS_PHOTO_SENT");
        public final static Property Status = new Property(17, Integer.class, "status", false, "STATUS");
        public final static Property PageHeader = new Property(18, Boolean.class, "pageHeader", false, "PAGE_HEADER");
        public final static Property MsgInfo = new Property(19, String.class, "msgInfo", false, "MSG_INFO");
        /**
         * isVip is a String here, so its column is TEXT.
         */
        public final static Property IsVip = new Property(20, String.class, "isVip", false, "IS_VIP");
        public final static Property Age = new Property(21, Integer.class, "age", false, "AGE");
    }

    public RMessageDao(DaoConfig config) {
        super(config);
    }

    public RMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has the table makes
        // execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here defines the positions used by bindValues and readEntity, and every
        // column other than _id accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RMESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHAT_TO_ID\" TEXT ," + // 1: chatToId
                "\"BELONG_ID\" TEXT ," + // 2: belongId
                "\"MT\" INTEGER ," + // 3: mt
                "\"ST\" INTEGER ," + // 4: st
                "\"IN_OUT\" INTEGER ," + // 5: inOut
                "\"IS_READ\" INTEGER ," + // 6: isRead
                "\"DATE\" INTEGER ," + // 7: date
                "\"NICK_NAME\" TEXT ," + // 8: nickName
                "\"HEAD_IMG\" TEXT ," + // 9: headImg
                "\"GENDER\" INTEGER ," + // 10: gender
                "\"USER_TYPE\" INTEGER ," + // 11: userType
                "\"MSG\" TEXT ," + // 12: msg
                "\"EXTRA_INFO\" TEXT ," + // 13: extraInfo
                "\"GROUP_INFO\" TEXT ," + // 14: groupInfo
                "\"LOCAL_FILE_PATH\" TEXT ," + // 15: localFilePath
                "\"IS_PHOTO_SENT\" INTEGER ," + // 16: isPhotoSent
                "\"STATUS\" INTEGER ," + // 17: status
                "\"PAGE_HEADER\" INTEGER ," + // 18: pageHeader
                "\"MSG_INFO\" TEXT ," + // 19: msgInfo
                "\"IS_VIP\" TEXT ," + // 20: isVip
                "\"AGE\" INTEGER);"); // 21: age
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false a missing table makes execSQL throw; DevOpenHelper passes true
        // through dropAllTables.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RMESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RMessage entity) {
        // The statement can carry bindings from an earlier call, so clearing first lets each
        // skipped null field go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // id binds at index 1 and is left unbound when null, so on insert the INTEGER PRIMARY
            // KEY column takes a new row id.
            stmt.bindLong(1, id);
        }

        String chatToId = entity.getChatToId();
        if (chatToId != null) {
            stmt.bindString(2, chatToId);
        }

        String belongId = entity.getBelongId();
        if (belongId != null) {
            stmt.bindString(3, belongId);
        }

        Integer mt = entity.getMt();
        if (mt != null) {
            // Integer fields go through bindLong, which widens the value without changing it.
            stmt.bindLong(4, mt);
        }

        Integer st = entity.getSt();
        if (st != null) {
            stmt.bindLong(5, st);
        }

        Integer inOut = entity.getInOut();
        if (inOut != null) {
            stmt.bindLong(6, inOut);
        }

        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(7, isRead);
        }

        Long date = entity.getDate();
        if (date != null) {
            // Example: date is ordinal 7, so it binds at index 8 and readEntity reads it back from
            // offset + 7.
            stmt.bindLong(8, date);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(9, nickName);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(10, headImg);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(11, gender);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(12, userType);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(13, msg);
        }

        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(14, extraInfo);
        }

        String groupInfo = entity.getGroupInfo();
        if (groupInfo != null) {
            stmt.bindString(15, groupInfo);
        }

        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(16, localFilePath);
        }

        Boolean isPhotoSent = entity.getIsPhotoSent();
        if (isPhotoSent != null) {
            // true binds 1 and false binds 0 because the column is INTEGER; null leaves the column
            // NULL.
            stmt.bindLong(17, isPhotoSent ? 1L : 0L);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(18, status);
        }

        Boolean pageHeader = entity.getPageHeader();
        if (pageHeader != null) {
            // Uses the same 1/0 encoding as isPhotoSent.
            stmt.bindLong(19, pageHeader ? 1L : 0L);
        }

        String msgInfo = entity.getMsgInfo();
        if (msgInfo != null) {
            stmt.bindString(20, msgInfo);
        }

        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(21, isVip);
        }

        Integer age = entity.getAge();
        if (age != null) {
            // age is the last field, at index 22, matching the 22nd column AGE.
            stmt.bindLong(22, age);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RMessage readEntity(Cursor cursor, int offset) {
        RMessage entity = new RMessage();
        // Delegates so that building a new entity and refilling an existing one share one column
        // mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RMessage entity, int offset) {
        // Every column is checked with isNull first, so a field that bindValues left NULL comes
        // back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChatToId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBelongId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMt(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSt(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInOut(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsRead(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setNickName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHeadImg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // gender and userType are read as raw Integer codes, and nothing here maps them to the
        // Gender or UserType enums.
        entity.setGender(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUserType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMsg(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtraInfo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGroupInfo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocalFilePath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Any nonzero stored value reads as true; example: the 1 written for true gives 1 != 0,
        // which is true.
        entity.setIsPhotoSent(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setStatus(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setPageHeader(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setMsgInfo(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // isVip is read as a String, matching its TEXT column.
        entity.setIsVip(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAge(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
    }

    @Override
    protected Long updateKeyAfterInsert(RMessage entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id from the insert is the message's id;
        // storing it on the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RMessage entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
