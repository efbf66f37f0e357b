/*
 * Tracks connectivity changes: on each broadcast it reads the active network and stores a code in
 * the shared UserContext: -1 for none or unavailable, 1 for mobile data and 2 for Wi-Fi.
 */
package com.evsara.zhongcaomei.utils.myserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsara.zhongcaomei.UserContext;

public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network at all, it is treated the same as an unavailable one.
        if(info == null){
            UserContext.getInstance().setNetState(-1);
            return;
        }
        if(info.isAvailable()){                             //如果可用
            // Other network types, such as Ethernet, leave the previously stored state unchanged.
            switch(info.getType()){
                case ConnectivityManager.TYPE_MOBILE:
                    //流量
                    UserContext.getInstance().setNetState(1);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    //如果是WIFI
                    UserContext.getInstance().setNetState(2);
                    break;
            }
        }else {
            //网络不可用
            UserContext.getInstance().setNetState(-1);
        }
    }
}
