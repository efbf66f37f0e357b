/*
 * Handler that passes each message to a Handler.Callback held through a WeakReference, so queued
 * messages do not keep the callback reachable. Once the callback has been collected, messages are
 * dropped silently and toString shows null for it.
 */
package com.evsara.zhongcaomei.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {

    private WeakReference<Callback> mWeakReferCallBack;

    public WeakReferenceHandler(Callback callBack) {
        super();
        mWeakReferCallBack = new WeakReference<>(callBack);
    }

    public WeakReferenceHandler(Looper looper, Callback callBack) {
        super(looper);
        mWeakReferCallBack = new WeakReference<>(callBack);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback imp = mWeakReferCallBack.get();
        if(imp != null) {
            imp.handleMessage(msg);
        }
    }

    @Override
    public String toString() {
        Callback imp = mWeakReferCallBack.get();
        return super.toString() + " " + imp;
    }

}
