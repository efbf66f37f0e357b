/*
 * Confirmation dialog that shows an HTML-formatted message with confirm and cancel buttons taken
 * from its layout. The message comes from setTitle and is read once in onCreate, so it must be set
 * before the dialog is first shown. Each button passes the clicked view and this dialog to the
 * registered listener, then dismisses the dialog.
 */
package com.evsara.zhongcaomei.gashapon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

public class CoverSureDialog extends Dialog {

    public CoverSureDialog(Context context) {
        super(context);
    }

    public CoverSureDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument lands here and is shown as HTML
     * in the description view, not as the window title.
     */
    String title;
    public void setTitle(String title) {
        this.title = title;
    }

    protected CoverSureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    View parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            parent = getLayoutInflater()
                    .inflate(R.layout.dialog_gashapon_coversure, null);

        setContentView(parent);

        TextView titleview = ((TextView) findViewById(R.id.gashapon_coversure_desc_txt));
        if (titleview != null)
            titleview.setText(Html.fromHtml(title));
        final View confirm = findViewById(R.id.gashapon_coversure_confirm_txt);
        final View cancel = findViewById(R.id.gashapon_coversure_cancel_txt);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click neither reports nor dismisses, so the dialog stays
                // open.
                if (onAlertViewClickListener != null) {
                    onAlertViewClickListener.confirm(v, CoverSureDialog.this);
                    dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertViewClickListener != null) {
                    onAlertViewClickListener.cancel(v, CoverSureDialog.this);
                    dismiss();
                }
            }
        });
    }

    /**
     * Read when a button is clicked, so it may be set before or after show.
     */
    private OnAlertViewClickListener onAlertViewClickListener;
    public void setOnAlertViewClickListener(OnAlertViewClickListener onAlertViewClickListener) {
        this.onAlertViewClickListener = onAlertViewClickListener;
    }
    public interface OnAlertViewClickListener {
        void confirm(View cilckView, Dialog dialog);
        void cancel(View cilckView, Dialog dialog);
    }
}
