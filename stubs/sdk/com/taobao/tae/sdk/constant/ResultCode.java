// Stand-in for the Taobao TAE result codes: only the "no paid order" code the app checks.
package com.taobao.tae.sdk.constant;

public class ResultCode {
	public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10010, "no paid order");

	public final int code;
	public final String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
