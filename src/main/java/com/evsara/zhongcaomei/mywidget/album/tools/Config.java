package com.evsara.zhongcaomei.mywidget.album.tools;

/**
 * Settings of the picture picker.
 */
public class Config {

	/**
	 * How many pictures may be picked at most.
	 */
	public static int limit = 9;

	public static void setLimit(int limit) {
		Config.limit = limit;
	}
}
