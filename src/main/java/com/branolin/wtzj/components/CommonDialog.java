/*
 * Confirm dialog with a title, a message and one or two bottom buttons. Callers chain setTitle,
 * setMessage, setSingle and setOnClickBottomListener, then call show. The setters only store
 * values; show copies them into the views after super.show has run onCreate and found them. A
 * setter called after show changes nothing on screen until show runs again.
 */
package com.branolin.wtzj.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branolin.wtzj.R;

public class CommonDialog extends Dialog {

    private TextView titleTv, messageTv, negtiveBn, positiveBn;
    private String title, message;
    private boolean isSingle;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        // Uses the app's CustomDialog theme instead of the default dialog style.
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_common);
        // Taps outside do not close it; back still cancels, as Dialog does by default.
        setCanceledOnTouchOutside(false);
        titleTv = findViewById(R.id.titleTv);
        messageTv = findViewById(R.id.messageTv);
        negtiveBn = findViewById(R.id.negtiveBn);
        positiveBn = findViewById(R.id.positiveBn);

        // With a listener the caller closes the dialog itself.
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                } else {
                    dismiss();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // A null or empty title keeps the title text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        // Set even when null, which leaves the message field empty.
        messageTv.setText(message);
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        negtiveBn.setVisibility(isSingle ? View.GONE : View.VISIBLE);

        // The width is set after super.show, once the window exists, so the dialog spans the full
        // width.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    /**
     * Passing null goes back to dismissing on either button.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
