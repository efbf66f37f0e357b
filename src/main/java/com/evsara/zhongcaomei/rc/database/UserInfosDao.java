/*
 * Maps UserInfos to the USER_INFOS table. The Properties ordinals, the column order in
 * createTable, the bind indexes in bindValues and the cursor offsets in readEntity all follow one
 * order, id, userid, username, portrait, status, so adding or moving a column means changing all
 * four together. greenDAO calls bindValues for inserts and updates, readEntity for query results
 * and updateKeyAfterInsert to give a new entity its row id.
 */
package com.evsara.zhongcaomei.rc.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_INFOS". USERID is unique, so insertOrReplace replaces the row of the same
 * user.
 */
public class UserInfosDao extends AbstractDao<UserInfos, Long> {

	public static final String TABLENAME = "USER_INFOS";

	/** Properties of entity UserInfos; can be used for QueryBuilder and for referencing column names. */
	public static class Properties {
		/**
		 * Id is the only property flagged as primary key, and its column is _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
		public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
		public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
		public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
	}

	public UserInfosDao(DaoConfig config) {
		super(config);
	}

	public UserInfosDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// DaoMaster's onCreate passes false, so a create on an existing table fails instead of
		// being skipped.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"USER_INFOS\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"USERID\" TEXT UNIQUE ," + // 1: userid
				"\"USERNAME\" TEXT," + // 2: username
				"\"PORTRAIT\" TEXT," + // 3: portrait
				"\"STATUS\" TEXT);"); // 4: status
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFOS\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfos entity) {
		// Statements are reused, and null fields are skipped rather than bound, so old bindings
		// must be cleared for a null to reach the row as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		// With no id, index 1 stays unbound and SQLite's AUTOINCREMENT picks the key.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Bind indexes are one-based and run one ahead of the cursor offsets: userid is bound at 2
		// and read at offset + 1.
		bindString(stmt, 2, entity.getUserid());
		bindString(stmt, 3, entity.getUsername());
		bindString(stmt, 4, entity.getPortrait());
		bindString(stmt, 5, entity.getStatus());
	}

	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset lets the entity be read from a cursor whose columns start later, as in joined
		// queries.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public UserInfos readEntity(Cursor cursor, int offset) {
		return new UserInfos(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portrait
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // status
		);
	}

	@Override
	public void readEntity(Cursor cursor, UserInfos entity, int offset) {
		// Fills an existing entity in place, with the same offsets as the constructing readEntity
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPortrait(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	protected Long updateKeyAfterInsert(UserInfos entity, long rowId) {
		// Puts the row id into the entity, so a later update or delete of the same object finds
		// its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(UserInfos entity) {
		// Null for a null entity or one not yet inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
