/*
 * Maps City objects to rows of the CITY table and back. createTable and dropTable manage the
 * schema, bindValues fills an insert or update statement from an entity, and readEntity and
 * readKey rebuild entities and keys from a cursor row. The Properties ordinals, the column order
 * in createTable, the 1-based bind indexes and the cursor offsets must stay in step: ordinal n is
 * bind index n+1 and cursor column offset+n.
 */
package calnelia.com.yidian.global.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import calnelia.com.yidian.bean.City;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CITY", in greenDAO 2.1's generated form.
 */
public class CityDao extends AbstractDao<City, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * idProperty keeps the name its callers use.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in column _id.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property Shortname = new Property(1, String.class, "shortname", false, "SHORTNAME");
        public final static Property Alpha = new Property(2, String.class, "alpha", false, "ALPHA");
        public final static Property Lat = new Property(3, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(4, Double.class, "lng", false, "LNG");
        public final static Property CityType = new Property(5, Integer.class, "cityType", false, "CITY_TYPE");
    }

    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false, creating it again
        // makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SHORTNAME\" TEXT ," + // 1: shortname
                "\"ALPHA\" TEXT ," + // 2: alpha
                "\"LAT\" REAL ," + // 3: lat
                "\"LNG\" REAL ," + // 4: lng
                "\"CITY_TYPE\" INTEGER);"); // 5: cityType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // The statement may still hold values from an earlier entity, so clearing first makes each
        // null field below go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String shortname = entity.getShortname();
        if (shortname != null) {
            stmt.bindString(2, shortname);
        }

        String alpha = entity.getAlpha();
        if (alpha != null) {
            stmt.bindString(3, alpha);
        }

        Double lat = entity.getLat();
        if (lat != null) {
            // Example: lat is ordinal 3, so it binds at index 4 and readEntity reads it from
            // offset + 3.
            stmt.bindDouble(4, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(5, lng);
        }

        Integer cityType = entity.getCityType();
        if (cityType != null) {
            stmt.bindLong(6, cityType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; column 0 of that span is
        // _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City();
        // Delegates so that new and existing entities are filled by the same column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShortname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlpha(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLat(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLng(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        // Each column is checked for SQL NULL first, so a field that bindValues left unbound reads
        // back as null.
        entity.setCityType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(City entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the SQLite row id returned by the insert is the
        // entity's id; writing it back gives the object its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(City entity) {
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
