/*
 * Maps User objects to the 25 columns of the USER table and back. createTable and dropTable manage
 * the schema, bindValues copies an entity's fields into an insert or update statement, and
 * readEntity rebuilds an entity from a cursor row. Property ordinal n is bind index n+1 and cursor
 * column offset+n, in the same order as createTable, so a field change must touch all four places.
 * albumCount is the only primitive field: its column is NOT NULL, and it is always bound and read
 * without a null check.
 */
package calnelia.com.yidian.global.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import calnelia.com.yidian.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER", in greenDAO 2.1's generated form.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * accountProperty keeps the name its callers use.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 24 give the column positions; Id alone carries the primary-key flag and is
         * stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property accountProperty = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property ShowAccount = new Property(2, String.class, "showAccount", false, "SHOW_ACCOUNT");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property HeadImg = new Property(4, String.class, "headImg", false, "HEAD_IMG");
        public final static Property FBackgroundImg = new Property(5, String.class, "fBackgroundImg", false, "F_BACKGROUND_IMG");
        /**
         * gender holds an Integer code; the Gender enum uses 0 for Female and 1 for Male, but
         * nothing here converts between them.
         */
        public final static Property Gender = new Property(6, Integer.class, "gender", false, "GENDER");
        public final static Property Age = new Property(7, Integer.class, "age", false, "AGE");
        /**
         * isVip is an Integer here, while RMessage stores its isVip as a String.
         */
        public final static Property IsVip = new Property(8, Integer.class, "isVip", false, "IS_VIP");
        /**
         * userType is an Integer code; the UserType enum uses 0 for USER and 1 for MERCHANT, and
         * nothing here converts between them.
         */
        public final static Property UserType = new Property(9, Integer.class, "userType", false, "USER_TYPE");
        public final static Property RegType = new Property(10, Integer.class, "regType", false, "REG_TYPE");
        public final static Property JoinStatus = new Property(11, Integer.class, "joinStatus", false, "JOIN_STATUS");
        /**
         * int.class rather than Integer.class means the field cannot hold null, matching the NOT
         * NULL column.
         */
        public final static Property AlbumCount = new Property(12, int.class, "albumCount", false, "ALBUM_COUNT");
        public final static Property Signature = new Property(13, String.class, "signature", false, "SIGNATURE");
        public final static Property MobilePhone = new Property(14, String.class, "mobilePhone", false, "MOBILE_PHONE");
        public final static Property Password = new Property(15, String.class, "password", false, "PASSWORD");
        public final static Property QqId = new Property(16, String.class, "qqId", false, "QQ_ID");
        public final static Property WehatId = new Property(17, String.class, "wehatId", false, "WEHAT_ID");
        public final static Property RyToken = new Property(18, String.class, "ryToken", false, "RY_TOKEN");
        public final static Property QnToken = new Property(19, String.class, "qnToken", false, "QN_TOKEN");
        /**
         * birthdayStr is kept as text and is not parsed into a date here.
         */
        public final static Property BirthdayStr = new Property(20, String.class, "birthdayStr", false, "BIRTHDAY_STR");
        public final static Property EachOther = new Property(21, String.class, "eachOther", false, "EACH_OTHER");
        public final static Property FollowingEachOther = new Property(22, String.class, "followingEachOther", false, "FOLLOWING_EACH_OTHER");
        public final static Property ShieldState = new Property(23, String.class, "shieldState", false, "SHIELD_STATE");
        /**
         * distance is a Double in a REAL column, the last one at ordinal 24.
         */
        public final static Property Distance = new Property(24, Double.class, "distance", false, "DISTANCE");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses the constructor that takes a session.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating the table again makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ALBUM_COUNT is declared NOT NULL; the other columns accept NULL, which bindValues
        // relies on when it skips null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT\" TEXT ," + // 1: account
                "\"SHOW_ACCOUNT\" TEXT ," + // 2: showAccount
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"HEAD_IMG\" TEXT ," + // 4: headImg
                "\"F_BACKGROUND_IMG\" TEXT ," + // 5: fBackgroundImg
                "\"GENDER\" INTEGER ," + // 6: gender
                "\"AGE\" INTEGER ," + // 7: age
                "\"IS_VIP\" INTEGER ," + // 8: isVip
                "\"USER_TYPE\" INTEGER ," + // 9: userType
                "\"REG_TYPE\" INTEGER ," + // 10: regType
                "\"JOIN_STATUS\" INTEGER ," + // 11: joinStatus
                "\"ALBUM_COUNT\" INTEGER NOT NULL ," + // 12: albumCount
                "\"SIGNATURE\" TEXT ," + // 13: signature
                "\"MOBILE_PHONE\" TEXT ," + // 14: mobilePhone
                "\"PASSWORD\" TEXT ," + // 15: password
                "\"QQ_ID\" TEXT ," + // 16: qqId
                "\"WEHAT_ID\" TEXT ," + // 17: wehatId
                "\"RY_TOKEN\" TEXT ," + // 18: ryToken
                "\"QN_TOKEN\" TEXT ," + // 19: qnToken
                "\"BIRTHDAY_STR\" TEXT ," + // 20: birthdayStr
                "\"EACH_OTHER\" TEXT ," + // 21: eachOther
                "\"FOLLOWING_EACH_OTHER\" TEXT ," + // 22: followingEachOther
                "\"SHIELD_STATE\" TEXT ," + // 23: shieldState
                "\"DISTANCE\" REAL);"); // 24: distance
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement can carry bindings from an earlier call, so clearing first lets each
        // skipped null field go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // id is left unbound when null, so on insert the INTEGER PRIMARY KEY column takes a
            // new row id.
            stmt.bindLong(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        String showAccount = entity.getShowAccount();
        if (showAccount != null) {
            stmt.bindString(3, showAccount);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(5, headImg);
        }

        String fBackgroundImg = entity.getFBackgroundImg();
        if (fBackgroundImg != null) {
            stmt.bindString(6, fBackgroundImg);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            // bindLong widens Integer values to long without changing them.
            stmt.bindLong(7, gender);
        }

        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(8, age);
        }

        Integer isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindLong(9, isVip);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(10, userType);
        }

        Integer regType = entity.getRegType();
        if (regType != null) {
            stmt.bindLong(11, regType);
        }

        Integer joinStatus = entity.getJoinStatus();
        if (joinStatus != null) {
            // Example: a null joinStatus is skipped, so index 12 stays NULL after clearBindings
            // and reads back as null.
            stmt.bindLong(12, joinStatus);
        }
        // Always bound, even when zero, because the primitive has no null case and the column is
        // NOT NULL; example: an albumCount of 3 binds 3 at index 13.
        stmt.bindLong(13, entity.getAlbumCount());

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(14, signature);
        }

        String mobilePhone = entity.getMobilePhone();
        if (mobilePhone != null) {
            stmt.bindString(15, mobilePhone);
        }

        String password = entity.getPassword();
        if (password != null) {
            // Example: password is ordinal 15, so it binds at index 16 and readEntity reads it
            // from offset + 15.
            stmt.bindString(16, password);
        }

        String qqId = entity.getQqId();
        if (qqId != null) {
            stmt.bindString(17, qqId);
        }

        String wehatId = entity.getWehatId();
        if (wehatId != null) {
            stmt.bindString(18, wehatId);
        }

        String ryToken = entity.getRyToken();
        if (ryToken != null) {
            stmt.bindString(19, ryToken);
        }

        String qnToken = entity.getQnToken();
        if (qnToken != null) {
            stmt.bindString(20, qnToken);
        }

        String birthdayStr = entity.getBirthdayStr();
        if (birthdayStr != null) {
            stmt.bindString(21, birthdayStr);
        }

        String eachOther = entity.getEachOther();
        if (eachOther != null) {
            stmt.bindString(22, eachOther);
        }

        String followingEachOther = entity.getFollowingEachOther();
        if (followingEachOther != null) {
            stmt.bindString(23, followingEachOther);
        }

        String shieldState = entity.getShieldState();
        if (shieldState != null) {
            stmt.bindString(24, shieldState);
        }

        Double distance = entity.getDistance();
        if (distance != null) {
            // The last bind, at index 25, matches DISTANCE, the 25th column.
            stmt.bindDouble(25, distance);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        // Delegates so that building a new user and refilling an existing one share one column
        // mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Each nullable column is checked with isNull first, so a field that bindValues left NULL
        // reads back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setShowAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFBackgroundImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAge(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsVip(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUserType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setRegType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setJoinStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // There is no isNull check here because the NOT NULL column always holds a value for
        // getInt to return.
        entity.setAlbumCount(cursor.getInt(offset + 12));
        entity.setSignature(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMobilePhone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPassword(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setQqId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWehatId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRyToken(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setQnToken(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBirthdayStr(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEachOther(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFollowingEachOther(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setShieldState(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Example: a distance of 1.5 was bound at index 25 and comes back from offset + 24 as 1.5.
        entity.setDistance(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the insert's row id is the user's id; storing it on
        // the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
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
