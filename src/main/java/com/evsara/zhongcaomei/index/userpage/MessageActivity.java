/*
 * Hosts UserMsgMainFragment in the index_content_frame container. The fragment is added only on a
 * fresh start, since on recreation the fragment manager restores the one already added.
 * Utils.connectRC is then called on every creation.
 */
package com.evsara.zhongcaomei.index.userpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.msg.UserMsgMainFragment;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;

public class MessageActivity extends BaseFragmentActivity {
    private Context context;
    private View parentView;

    private UserMsgMainFragment userMsgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.message_main, null);
        setContentView(parentView);
        // A non-null state means the activity is being recreated. Adding the fragment again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            setDefaultFragment();
        }
        Utils.connectRC();
    }

    private void setDefaultFragment() {
        // Reuses the existing fragment instance if this activity already has one.
        if(userMsgFragment==null){
            userMsgFragment=new UserMsgMainFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.index_content_frame, userMsgFragment);
        fm.beginTransaction().hide(userMsgFragment).commit();
        transaction.show(userMsgFragment);
        transaction.commit();
    }


}
