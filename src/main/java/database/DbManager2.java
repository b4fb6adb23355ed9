/*
 * Declares a database manager contract for saving, deleting, querying and updating entity classes,
 * running raw SQL, dropping tables and managing transactions. The nested DbConfig describes the
 * database file by name and directory, with a version and open and upgrade listeners. Its setters
 * return the same instance, so a config can be built in one chained expression.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 数据库操作接口方法
 * 这里定义增删改查等常用方法
 */
public interface DbManager2 extends Closeable {

    //删除对象
    void delete(Object entity) throws DbException;

    //保存对象
    void save(Object entity) throws DbException;

    //获取表数据
    List findAll(Class<?> clazz) throws DbException;

    //开始事务
    void beginTransaction() throws DbException;

    //执行sql语句查询
    Cursor execQuery(String sql) throws DbException;

    //删除表
    void dropTable(Class<?> clazz) throws DbException;

    //设置事务回调
    void setTransactionCallback(dbsql.TransactionCallback callback) throws DbException;

    //按条件修改
    int update(Class<?> clazz, dbsql.WhereCondition whereBuilder) throws DbException;

    //获取表的查询器
    dbquery.TableSelector getSelector(Class<?> clazz) throws DbException;

    /**
     * Returns the configuration this manager was opened with, which names the database file and
     * supplies its listeners.
     */
    DbConfig getDbConfig();

    //执行sql语句修改
    void execNonQuery(String sql) throws DbException;

    /**
     * Exposes the underlying Android SQLite handle, for work the typed methods above do not cover.
     */
    SQLiteDatabase getDatabase();

    //表的自定义参数
    interface TableOptions {
    }

    /**
     * Callback that receives the manager once the database has been opened.
     */
    interface OpenListener {
        void onOpen(DbManager2 db);
    }

    /**
     * Callback that receives the stored version and the configured version, so a schema can be
     * migrated between the two.
     */
    interface UpgradeListener {
        void onUpgrade(DbManager2 db, int oldVersion, int newVersion);
    }

    //数据库配置类
    class DbConfig {
        /**
         * Default file name, which is kept when setDbName gets null or an empty string.
         */
        private String dbName = "xUtils.db";
        /**
         * No method in this class assigns the directory, so it stays null here and toString prints
         * it as "null".
         */
        private File dbDir;
        /**
         * Starts at 1; the value is compared against the stored version to decide whether
         * UpgradeListener runs.
         */
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private UpgradeListener upgradeListener;
        private OpenListener openListener;

        public DbConfig() {
        }

        public String getDbName() {
            return dbName;
        }

        public File getDbDir() {
            return dbDir;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public OpenListener getOpenListener() {
            return openListener;
        }

        public UpgradeListener getUpgradeListener() {
            return upgradeListener;
        }

        /**
         * Null or empty names are ignored, so the default or earlier name survives; for example,
         * setDbName("") leaves "xUtils.db" in place.
         */
        public DbConfig setDbName(String dbName) {
            if (!TextUtils.isEmpty(dbName)) {
                this.dbName = dbName;
            }
            return this;
        }

        public DbConfig setUpgradeListener(UpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
            return this;
        }

        public DbConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        /**
         * Two configs are equal when name and directory match; version, transaction flag and
         * listeners are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DbConfig dbConfig = (DbConfig) o;

            if (!dbName.equals(dbConfig.dbName)) return false;
            return dbDir != null ? dbDir.equals(dbConfig.dbDir) : dbConfig.dbDir == null;
        }

        /**
         * Hashes the same two fields as equals, with a null directory contributing 0, so equal
         * configs share a hash.
         */
        @Override
        public int hashCode() {
            int result = dbName.hashCode();
            result = 31 * result + (dbDir != null ? dbDir.hashCode() : 0);
            return result;
        }

        /**
         * Produces a directory/name path such as "null/xUtils.db" when no directory is set.
         */
        @Override
        public String toString() {
            return dbDir + "/" + dbName;
        }

        public DbConfig setOpenListener(OpenListener openListener) {
            this.openListener = openListener;
            return this;
        }

        /**
         * Returns null, so no custom table options come from this config.
         */
        public TableOptions getTableOptions() {
            return null;
        }
    }
}
