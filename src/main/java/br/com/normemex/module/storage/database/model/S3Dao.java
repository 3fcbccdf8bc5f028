/*
 * Maps S3 entities to the S3 table for greenDAO: it creates and drops the table, binds an entity's
 * fields into statements, and rebuilds entities from cursor rows. Every direction uses one fixed
 * column order, matching the Properties ordinals: id, filename, filepath, token, secret, bucket,
 * path. Adding or moving a column means changing createTable, bindValues, both readEntity methods
 * and Properties together.
 */
package br.com.normemex.module.storage.database.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "S3".
*/
public class S3Dao extends AbstractDao<S3, Long> {

    public static final String TABLENAME = "S3";

    /**
     * Properties of entity S3.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key, stored in "_id", which as INTEGER PRIMARY KEY is SQLite's
         * row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Filename = new Property(1, String.class, "filename", false, "FILENAME");
        public final static Property Filepath = new Property(2, String.class, "filepath", false, "FILEPATH");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property Secret = new Property(4, String.class, "secret", false, "SECRET");
        public final static Property Bucket = new Property(5, String.class, "bucket", false, "BUCKET");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
    }


    public S3Dao(DaoConfig config) {
        super(config);
    }
    
    public S3Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "S3" and does
        // nothing on an existing table; with false, SQLite fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        String sql = "CREATE TABLE " + constraint + "\"S3\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILENAME\" TEXT NOT NULL ," + // 1: filename
                "\"FILEPATH\" TEXT NOT NULL ," + // 2: filepath
                "\"TOKEN\" TEXT NOT NULL ," + // 3: token
                "\"SECRET\" TEXT NOT NULL ," + // 4: secret
                "\"BUCKET\" TEXT NOT NULL ," + // 5: bucket
                "\"PATH\" TEXT NOT NULL );"; // 6: path
        if(db instanceof SQLiteDatabase)
        	SQLiteInstrumentation.execSQL(db, sql);
        else
        	db.execSQL(sql);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"S3\"";
        if(db instanceof SQLiteDatabase)
        	SQLiteInstrumentation.execSQL(db, sql);
        else
        	db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, S3 entity) {
        // Statements are reused across entities, so old bindings are cleared first; otherwise a
        // null id would keep the previous entity's id at index 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving index 1 unbound stores NULL, so SQLite picks the row id itself, normally one
        // more than the largest: after id 7, a new record gets 8.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each binding index is the ordinal plus one. bindString rejects null, so every string
        // field must be set before the write, in line with the NOT NULL columns.
        stmt.bindString(2, entity.getFilename());
        stmt.bindString(3, entity.getFilepath());
        stmt.bindString(4, entity.getToken());
        stmt.bindString(5, entity.getSecret());
        stmt.bindString(6, entity.getBucket());
        stmt.bindString(7, entity.getPath());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public S3 readEntity(Cursor cursor, int offset) {
        S3 entity = new S3( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // filename
            cursor.getString(offset + 2), // filepath
            cursor.getString(offset + 3), // token
            cursor.getString(offset + 4), // secret
            cursor.getString(offset + 5), // bucket
            cursor.getString(offset + 6) // path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, S3 entity, int offset) {
        // Refreshes an existing instance in place, reading the same offsets as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilename(cursor.getString(offset + 1));
        entity.setFilepath(cursor.getString(offset + 2));
        entity.setToken(cursor.getString(offset + 3));
        entity.setSecret(cursor.getString(offset + 4));
        entity.setBucket(cursor.getString(offset + 5));
        entity.setPath(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(S3 entity, long rowId) {
        // Writes the new row id back, so a later insertOrReplace or delete of the same object
        // targets this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(S3 entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
