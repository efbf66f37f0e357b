/*
 * Shows the agreement layout as a page on the fragment back stack. Its back control pops that
 * stack, which returns to the fragment shown before it. The system back key is not intercepted
 * here.
 */
package com.evsara.zhongcaomei.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;

public class AgreementFragment extends BackHandledFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root view.
        View parentView = inflater.inflate(R.layout.item_agreement,null);
        LinearLayout backButton = (LinearLayout) parentView.findViewById(R.id.agreement_back);
        backButton.setOnClickListener(this);
        return parentView;
    }


    @Override
    public void onClick(View view) {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    /**
     * true  --> 拦截  false  --> 不拦截
     *
     * @return
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
