/*
 * Maps CipherInfo objects to rows of the CIPHER_INFO table through greenDAO's AbstractDao. The
 * framework calls the overridden hooks, and each forwards to a named helper: writes bind id, name,
 * salt and ciphertext to statement positions 1 to 4, reads rebuild or refill an entity from four
 * cursor columns starting at an offset, and after an insert the new row id is copied back into the
 * entity. The column order in createTable, the bind positions, the cursor offsets and the
 * Properties ordinals must all agree.
 */
package com.huawei.devcloudmobile.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.huawei.devcloudmobile.Security.dao.CipherInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CipherInfoDao extends AbstractDao<CipherInfo, Long> {
    public static final String TABLENAME = "CIPHER_INFO";

    @Override
    protected void bindValues(SQLiteStatement stmt, CipherInfo entity) {
        this.bindSqliteStatement(stmt, entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CipherInfo entity) {
        this.bindDatabaseStatement(stmt, entity);
    }

    @Override
    public Long getKey(CipherInfo entity) {
        return this.extractKey(entity);
    }

    @Override
    public CipherInfo readEntity(Cursor cursor, int offset) {
        return this.readEntityAt(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, CipherInfo entity, int offset) {
        this.readEntityInto(cursor, entity, offset);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return this.readKeyAt(cursor, offset);
    }

    @Override
    protected Long updateKeyAfterInsert(CipherInfo entity, long rowId) {
        return this.updateKeyWithId(entity, rowId);
    }

    /**
     * An entity counts as having a key only when its id is non-null.
     */
    @Override
    public boolean hasKey(CipherInfo entity) {
        return entity.getId() != null;
    }

    public CipherInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates four columns. _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert
     * leaves it NULL. With ifNotExists false the statement fails if the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CIPHER_INFO\" (\"_id\" INTEGER PRIMARY KEY ," + "\"NAME\" TEXT," +
                "\"IV\" TEXT," + "\"CIPHERTEXT\" TEXT);");
    }

    /**
     * With ifExists false, dropping a missing table fails.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CIPHER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings runs first because the statement is reused: without it, a null field would
     * keep the value bound for the previous entity instead of writing NULL. Positions are 1-based,
     * and the salt getter feeds the IV column.
     */
    protected final void bindDatabaseStatement(DatabaseStatement stmt, CipherInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(2, name);
        }

        String iv = entity.getSalt();
        if(iv != null) {
            stmt.bindString(3, iv);
        }

        String ciphertext = entity.getCipherText();
        if(ciphertext != null) {
            stmt.bindString(4, ciphertext);
        }
    }

    /**
     * Same binding as bindDatabaseStatement, for the Android SQLiteStatement form; the two must
     * change together.
     */
    protected final void bindSqliteStatement(SQLiteStatement stmt, CipherInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(2, name);
        }

        String iv = entity.getSalt();
        if(iv != null) {
            stmt.bindString(3, iv);
        }

        String ciphertext = entity.getCipherText();
        if(ciphertext != null) {
            stmt.bindString(4, ciphertext);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor, 0 for a plain query; the key is
     * the first of them.
     */
    public Long readKeyAt(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Reads in table order: with offset 0, column 0 is the id, 1 the name, 2 the IV value as the
     * third constructor argument, 3 the ciphertext. A NULL cell becomes null, never 0 or an empty
     * string.
     */
    public CipherInfo readEntityAt(Cursor cursor, int offset) {
        CipherInfo entity =
                new CipherInfo(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)),
                        cursor.isNull(offset + 1)?null:cursor.getString(offset + 1),
                        cursor.isNull(offset + 2)?null:cursor.getString(offset + 2),
                        cursor.isNull(offset + 3)?null:cursor.getString(offset + 3));
        return entity;
    }

    /**
     * Refills an existing entity in the same column order, overwriting every field, with null
     * where the cell is NULL.
     */
    public void readEntityInto(Cursor cursor, CipherInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)));
        entity.setName(cursor.isNull(offset + 1)?null:cursor.getString(offset + 1));
        entity.setSalt(cursor.isNull(offset + 2)?null:cursor.getString(offset + 2));
        entity.setCipherText(cursor.isNull(offset + 3)?null:cursor.getString(offset + 3));
    }

    /**
     * Called after an insert: the row id SQLite returned is stored on the entity, so later key
     * lookups on the same object find it.
     */
    protected final Long updateKeyWithId(CipherInfo entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    public Long extractKey(CipherInfo entity) {
        return entity != null ?entity.getId():null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Ordinals 0 to 3 match the column order in createTable; id is the primary key and maps to
     * _id. The property named iv is the column written from the entity's salt.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property name = new Property(1, String.class, "name", false, "NAME");
        public static final Property iv = new Property(2, String.class, "iv", false, "IV");
        public static final Property ciphertext = new Property(3, String.class, "ciphertext", false, "CIPHERTEXT");
    }
}
