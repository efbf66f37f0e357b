package com.evsara.zhongcaomei.rc.database;

import android.content.Context;

/**
 * Opens the chat database once per process and hands out its greenDAO session.
 */
public class DBManager {

	private static final String DB_NAME = "rc_userinfos.db";
	private static DBManager mInstance;
	private DaoSession daoSession;

	private DBManager(Context context) {
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	/** The database is opened again if it was closed. */
	public static synchronized DBManager getInstance(Context context) {
		if (mInstance == null || !mInstance.daoSession.getDatabase().isOpen()) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
