// Stand-in for the Alibaba Baichuan (TAE) SDK entry point: init always succeeds; getService hands out the trade stand-in.
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.ItemService;

public class AlibabaSDK {
	private static final ItemService itemService = new ItemService();

	public static void asyncInit(Context context, InitResultCallback callback) {
		if (callback != null) callback.onSuccess();
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		return type == ItemService.class ? (T) itemService : null;
	}
}
