/*
 * Keeps one process-wide greenDAO session over the "yqt.db" SQLite file and runs QqtBean reads and
 * writes through it. init opens a writable database, wraps it in a DaoMaster and opens a session,
 * so init must run before any other method. Each data method reaches the session through
 * getInstance() rather than this, so all callers work on the singleton's session.
 */
package com.fenmevo.wisdomseal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevo.wisdomseal.bean.DaoMaster;
import com.fenmevo.wisdomseal.bean.DaoSession;
import com.fenmevo.wisdomseal.bean.QqtBean;
import com.fenmevo.wisdomseal.bean.QqtBeanDao;

import java.util.List;

public class DbManager {
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper mHelper;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * Lazily created by getInstance with double-checked locking; the field is not volatile.
     */
    private static DbManager mDbManager;
    private final static String DB_NAME = "yqt.db";

    public static DbManager getInstance() {
        if (mDbManager == null) {
            synchronized (DbManager.class) {
                if (mDbManager == null) {
                    mDbManager = new DbManager();
                }
            }
        }
        return mDbManager;
    }

    public void delete(QqtBean bean) {
        DbManager.getInstance().getDaoSession().getQqtBeanDao().delete(bean);
    }

    public void deleteAll() {
        DbManager.getInstance().getDaoSession().getQqtBeanDao().deleteAll();
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public List<QqtBean> getList() {
        // Builds an unfiltered query, so every stored QqtBean is returned.
        return DbManager.getInstance().getDaoSession().getQqtBeanDao().queryBuilder().build().list();
    }

    public void init(Context context) {
        try {
            //创建数据库
            mHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            db = mHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
        } catch (Exception e) {
            // A failure here is only printed, so mDaoSession stays null and later data calls will
            // fail.
            e.printStackTrace();
        }
    }

    public void insert(QqtBean bean) {
        DbManager.getInstance().getDaoSession().getQqtBeanDao().insert(bean);
    }

    public boolean query(String value) {
        // True when at least one row has a Value column equal to value; an empty result gives
        // false.
        List<QqtBean> beanList = DbManager.getInstance().getDaoSession().getQqtBeanDao().queryBuilder().where(QqtBeanDao.Properties.Value.eq(value)).list();
        return (beanList != null && beanList.size() > 0);
    }

    public void save(QqtBean bean) {
        // Unlike insert, a row that already has the same key is overwritten instead of added.
        DbManager.getInstance().getDaoSession().getQqtBeanDao().insertOrReplace(bean);
    }

    public void update(QqtBean bean) {
        DbManager.getInstance().getDaoSession().getQqtBeanDao().update(bean);
    }

}
