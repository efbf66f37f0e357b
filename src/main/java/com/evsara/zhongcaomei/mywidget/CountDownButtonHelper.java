/*
 * Wraps a CountDownTimer that disables a TextView and shows the remaining seconds in brackets,
 * then re-enables it and notifies an optional OnFinishListener. max and interval are given in
 * seconds.
 */
package com.evsara.zhongcaomei.mywidget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {

    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private TextView textView;

    public CountDownButtonHelper(final TextView textView, final String defaultString, int max, int interval){
        this.textView=textView;
        // The tick interval is 10 ms shorter than interval seconds.
        countDownTimer=new CountDownTimer(max*1000,interval*1000-10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before integer division rounds near-whole values up, e.g. 59990 ms
                // shows (60).
                textView.setText("("+(millisUntilFinished+15)/1000+")");
            }

            @Override
            public void onFinish() {
                textView.setText("(60)");
                textView.setEnabled(true);
                if (listener!=null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        textView.setEnabled(false);
        countDownTimer.start();
    }

    public void stop() {
        // Runs the finish steps at once (label reset, re-enable, listener) before cancelling
        // further ticks.
        countDownTimer.onFinish();
        countDownTimer.cancel();
    }

    public void setOnFinishListener(OnFinishListener listener){
        this.listener=listener;
    }

    public interface OnFinishListener{
        void finish();
    }
}
