/*
 * Bottom-bar button built from the wight_bottombutton layout: an image, a label and a badge image.
 * Its checked and unchecked looks are configured by setMainImage, setTextColor and setText. Touch
 * handling acts on press. It fires the click or publish listener, then the touch listener, then
 * setCh, which switches to the checked look and plays the image's scale pulse. hideZhishideng
 * switches back. In publish mode the checked label becomes mCheckTxt, and a press while that label
 * shows goes to the publish listener instead.
 */
package com.evsara.zhongcaomei.mywidget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

public class IndexBottomButton extends RelativeLayout {
    /**
     * Badge image toggled by showTishi and hideTishi; INVISIBLE keeps its space in the layout.
     */
    private ImageView tishiView;

    /**
     * Exposes the badge view so callers can change its image or layout directly.
     */
    public ImageView getTishiView() {
        return tishiView;
    }
    private TextView txt;
    private View parentView;
    private MyImageButton mainImage;
    private OnMyBottomButtonTouchListener onMyBottomButtonTouchListener;
    /**
     * Drawable ids for the checked and unchecked states. A unid of -1 means the button has no
     * unchecked image and ignores touches.
     */
    private int chid;
    private int unid;
    private RelativeLayout unPublishArea;
    private RelativeLayout publishArea;
    private ImageView overImage;
    private ImageView backImage;
    private AnimationSet clicksAnim;
    private AnimationSet releaseAnim;
    private AnimationSet hideAnim;
    private OnClickListener mOnPublishClickListener;
    private int mCheckColor;
    private int mUncheckColor;
    private String mCheckTxt;
    private String mUnCheckTxt;
    private static final int DEFAULT_BUTTON_SRC = R.mipmap.leftmenu_gerenzhongxin;
    public IndexBottomButton(Context context) {
        super(context);
        initView(context);
    }

    public IndexBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndexBottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public void setOnMyBottomButtonTouchListener(OnMyBottomButtonTouchListener onMyBottomButtonTouchListener){
        this.onMyBottomButtonTouchListener=onMyBottomButtonTouchListener;
    }

    private void initView(Context context) {
        // Inflated without a parent, so the explicit LayoutParams below supply its size before
        // addView.
        parentView = LayoutInflater.from(context).inflate(R.layout.wight_bottombutton,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_VERTICAL);
        parentView.setLayoutParams(params);
        // The layout must hold a MyImageButton under this id, or this cast throws
        // ClassCastException.
        mainImage= (MyImageButton) parentView.findViewById(R.id.index_bottom_button);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tishiView= (ImageView) parentView.findViewById(R.id.index_bottom_tishi);
        txt= (TextView) parentView.findViewById(R.id.index_bottom_txt);
        unPublishArea = (RelativeLayout) parentView.findViewById(R.id.index_bottom_unpublish_area);
        publishArea = (RelativeLayout) parentView.findViewById(R.id.index_bottom_publish_area);
        overImage = (ImageView) parentView.findViewById(R.id.index_bottom_publish_1);
        backImage = (ImageView) parentView.findViewById(R.id.index_bottom_publish_2);
        addView(parentView);

    }
    public void setMainImage(int chid,int unid){
        this.chid=chid;
        this.unid=unid;
        // With unid set to -1, the checked image shows from the start.
        if (unid!=-1){
            mainImage.setImageResource(unid);
        }else{
            mainImage.setImageResource(chid);
        }
    }


    public void setTextColor(int checkColor, int uncheckColor) {
        mCheckColor = checkColor;
        mUncheckColor = uncheckColor;
        // Reads unid, so call setMainImage first; until then unid is 0, which counts as unchecked.
        if (unid!=-1){
            txt.setTextColor(uncheckColor);
        }else{
            txt.setTextColor(checkColor);
        }
    }

    public void setText(String text){
        txt.setText(text);
    }
    /**
     * text is the unchecked label and checkTxt the label shown while checked in publish mode.
     */
    public void setText(String text, String checkTxt){
        txt.setText(text);
        mUnCheckTxt = text;
        mCheckTxt = checkTxt;
    }

    private Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };




    private boolean isshow=false;
    public void setCh(){
        mainImage.setImageResource(chid);
        txt.setTextColor(mCheckColor);
        // Plays the 400 ms scale pulse set up in MyImageButton.
        mainImage.startAnima();
        if (mIsPublish) {
            txt.setText(mCheckTxt);
            mAnim.start();
        }


    }

    AnimatorSet mAnim = new AnimatorSet();
    private boolean mIsPublish = false;
    public void hideZhishideng(){
        // Buttons with unid -1 stay in the checked look.
        if (unid!=-1){
            isshow=false;
            mainImage.setImageResource(unid);
        txt.setTextColor(mUncheckColor);

            if (mIsPublish) {
                txt.setText(mUnCheckTxt);
                mAnim.cancel();
                // Rotation is put back to 0 after mAnim is cancelled, since cancel stops it
                // wherever it was.
                mainImage.setRotation(0);
            }
        }

    }

    public void showTishi(){
        tishiView.setVisibility(VISIBLE);
    }
    public void hideTishi(){
        tishiView.setVisibility(INVISIBLE);
    }


    //拦截触摸事件，在按下时处理点击
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN does work. Returning true for every event consumes the whole gesture,
        // so child views never get touches and listeners fire on press, not release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isshow = true;
                if (unid != -1) {
                    // A press while the checked publish label is showing goes to the publish
                    // listener. Otherwise the normal click listener runs, including when mCheckTxt
                    // is null, since equals(null) is false.
                    if (txt.getText().toString().equals(mCheckTxt)) {
                        if (mOnPublishClickListener != null) {
                            mOnPublishClickListener.onClick(this);
                        }
                    } else if (mOnClickListener != null) {
                        mOnClickListener.onClick(this);
                    }
                    if (onMyBottomButtonTouchListener != null) {
                        onMyBottomButtonTouchListener.ontouch(this);
                    }
                    // The checked look is applied after the listeners, so they still see the
                    // previous state.
                    setCh();
                }
                break;
        }
        return true;
    }

    private OnClickListener mOnClickListener;
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setOnClickListener(OnClickListener onClickListener, OnClickListener onPublishClickListener) {
        mOnClickListener = onClickListener;
        mOnPublishClickListener = onPublishClickListener;
    }

    /**
     * Turns on the publish-mode label swap in setCh and hideZhishideng.
     */
    public void setisPublish(boolean isPublish) {
        mIsPublish = isPublish;
    }

    /**
     * Notified on each handled press, after the click or publish listener.
     */
    public interface OnMyBottomButtonTouchListener{
        void ontouch(View view);
    }



}
