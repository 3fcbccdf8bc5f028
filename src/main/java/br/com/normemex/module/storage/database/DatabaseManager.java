/*
 * Opens the local SQLite database through greenDAO and exposes the pending S3 upload records it
 * holds. The constructor creates the open helper, opens a writable database, wraps it in a
 * DaoMaster and then starts a session. The session's S3Dao backs the add, delete and list methods.
 */
package br.com.normemex.module.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.normemex.module.storage.database.model.DaoMaster;
import br.com.normemex.module.storage.database.model.DaoSession;
import br.com.normemex.module.storage.database.model.S3;
import br.com.normemex.module.storage.database.model.S3Dao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private final static String DB_NAME = "db_normemex";

    private SQLiteOpenHelper mLite;
    private Context mContext;

    private DaoSession daoSession;
    private DaoMaster daoMaster;

    private S3Dao s3Dao;

    /**
     * The order matters: getDatabase() returns null until setDatabase() has run, and
     * startSession() reads daoMaster, so it must come last.
     */
    public DatabaseManager (Context context) {
        this.setContext(context);

        this.setDatabase(new DaoMaster.DevOpenHelper(context, DB_NAME, null));

        daoMaster = new DaoMaster(this.getDatabase().getWritableDatabase());

        startSession();
    }

    /**
     * A record with a null id is inserted and gets a new row id; a record whose id already exists
     * replaces that row.
     */
    public void addS3Pendent (S3 s3) {
        getS3Dao().insertOrReplace(s3);
    }

    /**
     * Deletes the row that has the record's id.
     */
    public void deleteS3Pendent (S3 s3) {
        getS3Dao().delete(s3);
    }

    /**
     * Never returns null: any query failure yields an empty list. The rows are loaded at once, so
     * no cursor stays open.
     */
    public List<S3> getS3Pendents () {
        List<S3> s3 = null;

        try {
            QueryBuilder<S3> queryBuilder = this.getS3Dao().queryBuilder();

            s3 = queryBuilder.list();
        } catch (Exception e) {
            s3 = new ArrayList<>();
        }

        return s3;
    }

    private SQLiteOpenHelper getDatabase () {
        return mLite;
    }

    private S3Dao getS3Dao () {
        return s3Dao;
    }

    private void setContext (Context context) {
        mContext = context;
    }

    private void setDatabase (SQLiteOpenHelper lite) {
        mLite = lite;
    }

    private void startSession () {
        daoSession = daoMaster.newSession();

        s3Dao = daoSession.getS3Dao();
    }

}
