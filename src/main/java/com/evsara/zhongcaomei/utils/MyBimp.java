package com.evsara.zhongcaomei.utils;

import com.evsara.zhongcaomei.model.AlbumBean;
import com.evsara.zhongcaomei.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures being picked for a post or a profile: the selection, the scanned album pictures and
 * albums, and how many may be picked.
 */
public class MyBimp {

	public static int max = 9;
	public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();
	public static ArrayList<ImageBean> AblumBitmap = new ArrayList<ImageBean>();
	public static List<AlbumBean> AblumAll = new ArrayList<AlbumBean>();

	public static void setMax(int max) {
		MyBimp.max = max;
	}

	public static void clearAll() {
		tempSelectBitmap.clear();
		AblumBitmap.clear();
		AblumAll = new ArrayList<AlbumBean>();
	}
}
