/*
 * Maps QqtBean entities to a QQT_BEAN SQLite table for greenDAO's AbstractDao, with an
 * autoincrement _id and two text columns, NAME and VALUE. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement, readEntity builds or refills an
 * entity from a cursor, and updateKeyAfterInsert copies the generated row id back into the entity.
 * Column positions 0-2 in Properties, the cursor offsets and the bind indexes 1-3 must stay
 * aligned, so adding a column means changing all of them together.
 */
package com.fenmevo.wisdomseal.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.internal.DaoConfig;

public class QqtBeanDao extends AbstractDao<QqtBean, Long> {

    public static final String TABLENAME = "QQT_BEAN";
    public QqtBeanDao(DaoConfig config) {
        super(config);
    }

    public QqtBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails because SQLite rejects creating an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"QQT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"VALUE\" TEXT);"); // 2: value
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QQT_BEAN\"";
        db.execSQL(sql);
    }


    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QqtBean entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL, instead of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();

        // A null id leaves _id unbound, so on insert AUTOINCREMENT assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: column 0 (_id) binds at 1, NAME at 2 and VALUE at 3.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, QqtBean entity) {
        // This overload repeats the same binding for greenDAO's DatabaseStatement wrapper, so any
        // change to column binding must be made in both versions.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns sit partway through a wider cursor row; with
        // offset 3, _id is read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public QqtBean readEntity(Cursor cursor, int offset) {
        QqtBean entity = new QqtBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QqtBean entity, int offset) {
        // Overwrites all three fields, so a NULL column clears a value the entity already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QqtBean entity, long rowId) {
        // Writes the generated row id into the entity, so later updates and deletes by key find
        // the row that was just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(QqtBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(QqtBean entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; each ordinal equals the column's cursor offset.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Value = new Property(2, String.class, "value", false, "VALUE");
    }
}
