package com.branolin.wtzj.components;

import android.app.Dialog;
import android.content.Context;

import com.branolin.wtzj.R;

/**
 * One spinner per Context: show() and the later dismiss() each call getInstance with the same Context.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;
    private Context mContext;

    private LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        setContentView(R.layout.view_dialog_loading);
        // Back closes it too.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }
}
