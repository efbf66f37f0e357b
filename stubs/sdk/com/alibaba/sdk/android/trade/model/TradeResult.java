// Stand-in for the Alibaba Baichuan trade result (the app reads none of its fields).
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
