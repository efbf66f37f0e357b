/*
 * Creates the app's local SQLite database with three tables: figure records (file paths, download
 * state, blob columns), cabinets (name, figure count, order) and an image list. SQLiteOpenHelper
 * calls onCreate when the file is first made and onUpgrade when VERSION rises; onUpgrade reruns
 * onCreate on the existing database.
 */
package com.evsara.zhongcaomei.figure.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DBNAME = "zhongcm.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database
	 * opens.
	 */
	public static final int VERSION = 1;
	private static final String CREATETABLEFIGURE = "create table  figure (Id INTEGER PRIMARY KEY AUTOINCREMENT,Fid int,startFrame int,OrderId int,Cid int,Path VARCHAR(500),"
			+ "Name VARCHAR(250),title VARCHAR(500),Num int,Type VARCHAR(250),Width int,Height int,PreviewPath VARCHAR(500),"
			+ "ThumbnailPath VARCHAR(500),State int,DownUrl VARCHAR(500),preIndex BLOB,thumbnail BLOB)";

	private static final String CREATETABLECABINET = "create table myCabinet(id INTEGER PRIMARY KEY AUTOINCREMENT,Cname VARCHAR(250),figurenum int,orderid int)";

	private static final String CREATETABLEIMAGE = "create table imagelist(id INTEGER PRIMARY KEY AUTOINCREMENT,orderid int,fid int,img BLOB,img_value text)";
	public MySQLiteOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("TAG", "---database-onCreate");
		// All three statements share one try, so if one throws, the later ones are skipped and the
		// error is only printed. On upgrade, a table that already exists makes its CREATE throw.
		try {
			db.execSQL(CREATETABLEFIGURE);
			db.execSQL(CREATETABLECABINET);
			db.execSQL(CREATETABLEIMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private void deleteDB(SQLiteDatabase db) {
		db.execSQL("drop table if exists figure");
		db.execSQL("drop table if exists myCabinet");

	}

}
