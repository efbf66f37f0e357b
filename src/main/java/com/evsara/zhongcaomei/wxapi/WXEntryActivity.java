/*
 * Declares no members, so all its behaviour comes from WXCallbackActivity's Weixin callback
 * handling.
 */
package com.evsara.zhongcaomei.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{}
