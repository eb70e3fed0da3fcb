/*
 * Displays one received fragment: its numbered image, an optional title, and two lines built from
 * message and spIndex. The setters only store values. show() calls super.show() first, which
 * creates and binds the views, and then refreshView writes the stored values into them, so the
 * setters must be called before show. The button and the close icon both dismiss the dialog, and
 * back cannot cancel it.
 */
package com.branolin.wtzj.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.R;

public class SuipianDialog extends Dialog {
    private static final String TAG = "SuipianDialog";

    private Context mContext;
    private Activity mActivity;

    private TextView txtTitle,positiveBn,txtMessage,txtTip;
    private ImageView closeImg,imgSuipian;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int spIndex = 0;
    private String title;
    private String message;

    public SuipianDialog(Context context, final Activity activity) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_suipian);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        initView();
        initEvent();
    }

    private void initView() {
        txtTitle = findViewById(R.id.txtTitle);
        closeImg = findViewById(R.id.closeImg);
        positiveBn = findViewById(R.id.positiveBn);
        imgSuipian = findViewById(R.id.imgSuipian);
        txtMessage = findViewById(R.id.txtMessage);
        txtTip = findViewById(R.id.txtTip);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void refreshView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // The image is looked up by name. For example, spIndex 3 loads the drawable "suipian3_1".
        // At 0 or below, the layout's own image stays.
        if(spIndex>0){
            int resId = mContext.getResources().getIdentifier("suipian"+spIndex+"_1", "drawable", mContext.getPackageName());
            imgSuipian.setImageResource(resId);
        }

        // SuipianBaoxiangDialog never calls setTitle, so for its fragments the layout's title
        // remains.
        if(!TextUtils.isEmpty(title)){
            txtTitle.setText(title);
        }
        if(!TextUtils.isEmpty(message)){
            // With message M and spIndex 3, this reads "送您M1个3号碎片". Both lines keep their layout
            // text when message is null or empty.
            txtMessage.setText("送您"+message+"1个"+spIndex+"号碎片");
            txtTip.setText("集满两套卡就可兑换《"+message+"》");
        }
    }

    public void show() {
        super.show();
        refreshView();
    }

    public SuipianDialog setSpIndex(int spIndex) {
        this.spIndex = spIndex;
        return this;
    }
    public SuipianDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    public SuipianDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    // 灰白
    private ColorMatrixColorFilter mGrayColorFilter = null;
    /**
     * Builds the zero-saturation filter once and reuses it on later calls. It also sets the view's
     * alpha.
     */
    public void setImageBlackWhite(ImageView view) {
        if (mGrayColorFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            mGrayColorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        view.setColorFilter(mGrayColorFilter);
        view.setAlpha(30f);
    }
    //正常色
    public void setImageOriginal(ImageView view) {
        // Only the color filter is cleared. The alpha set by setImageBlackWhite is left unchanged.
        view.setColorFilter(null);
    }
}
