// Stand-in for the Alibaba Baichuan trade service: opens no item page and answers "not paid" (onFailure) unless a test called setNextPaid.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class ItemService {
	private static boolean nextPaid;

	/** Test hook: the next purchase answers onPaySuccess. */
	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	public void showTaokeItemDetailByItemId(Activity activity, final TradeProcessCallback callback, TaeWebViewUiSettings settings,
			long itemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams) {
		final boolean paid = nextPaid;
		nextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) callback.onPaySuccess(new TradeResult());
				else callback.onFailure(ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code, ResultCode.QUERY_ORDER_RESULT_EXCEPTION.message);
			}
		});
	}
}
