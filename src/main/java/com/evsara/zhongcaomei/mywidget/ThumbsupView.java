/*
 * Shows a like icon and sends a like or collect request for an item on behalf of the signed-in
 * user, swapping to a second icon when the request succeeds. Callers get the outcome through
 * ThumbsupLisenter.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

public class ThumbsupView extends ImageView {

    public ThumbsupView(Context context) {
        super(context);
    }

    public ThumbsupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbsupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(){
        this.setImageResource(R.mipmap.dianzan_index);
    }

    /**
     * Sends the current user's id and token with the item id and type; the calling context's class
     * simple name is passed as the last argument.
     */
    public void onClick(final Context context,String id,int type,int action, final ThumbsupLisenter lisenter) {
        HttpHelp.getInstance().thumbsupAndCollectActivity(UserContext.getInstance().getCurrentUser().getId(), UserContext.getInstance().getCurrentUser().getToken(),
                id, type, new HttpInterface.onThumbsupAndCollectListener() {
                    @Override
                    public void onActionDone(int itemId, int point, VolleyError error) {
                        // On error the icon is left unchanged and the listener gets false; on
                        // success the icon changes first and then the listener gets true.
                        if(error != null) {
                            lisenter.ondone(false);
                        } else {
                            ThumbsupView.this.setImageResource(R.mipmap.newzanfen);
                            lisenter.ondone(true);
                        }
                    }
                }, context.getClass().getSimpleName());
    }

    public interface ThumbsupLisenter {
        public void ondone(boolean success);
    }

}
