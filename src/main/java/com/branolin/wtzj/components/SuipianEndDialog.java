/*
 * Shows a non-cancelable dialog whose image, title and message are set through chained setters
 * before show(). The values wait in fields and are applied only by refreshView(), which show()
 * runs after the window exists. The positive and negative buttons forward to an optional
 * OnClickBottomListener and never dismiss the dialog themselves, while the close image always
 * dismisses it. Two helper methods gray out or restore any ImageView, sharing one lazily built
 * color filter.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolin.wtzj.R;

public class SuipianEndDialog extends Dialog {
    private static final String TAG = "SuipianEndDialog";
    private TextView txtTitle,txtMessage,positiveBn,negtiveBn;
    private ImageView closeImg,imgSuipian;
    private Context mContext;
    private String title, message;
    /**
     * Selects the drawable shown in imgSuipian; values of 0 or less leave the layout's image in
     * place.
     */
    private int spIndex = 0;

    public OnClickBottomListener onClickBottomListener;
    private Activity mActivity;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SuipianEndDialog(Context context, Activity activity) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        this.mActivity = activity;
    }
    /**
     * Built once by setImageBlackWhite and reused on every later call.
     */
    private ColorMatrixColorFilter mGrayColorFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_suipian_end);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        //返回键不能取消
        setCancelable(false);
        //初始化界面控件
        initView();
        //初始化界面控件的事件
        initEvent();

    }

    //初始化界面控件
    private void initView() {
        txtTitle = findViewById(R.id.txtTitle);
          closeImg = findViewById(R.id.closeImg);
        positiveBn = findViewById(R.id.positiveBn);
        imgSuipian = findViewById(R.id.imgSuipian);
        txtMessage = findViewById(R.id.txtMessage);
        negtiveBn = findViewById(R.id.negtiveBn);
    }

    //初始化界面的确定和取消监听器
    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
       positiveBn.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog, so the listener decides whether it closes.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close image dismisses without notifying the listener.
                dismiss();
            }
        });

    }

    //刷新界面控件
    private void refreshView() {
        Window dialogWindow = getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽度铺满（MATCH_PARENT）
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
       // The drawable is looked up by name at runtime: spIndex 3 resolves the resource named
       // suipian3_1 in this package.
       if(spIndex > 0){
            int drawableId= mContext.getResources().getIdentifier(
                    "suipian" + spIndex + "_1", "drawable",mContext.getPackageName());
            imgSuipian.setImageResource(drawableId);
        }
        // A null or empty title or message keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            txtMessage.setText(message);
        }

    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, so the views exist and the window is
        // attached before refreshView touches them; calling refreshView first would reach null
        // views.
        super.show();
        refreshView();
    }


    /**
     * Like the other setters, this returns the dialog for chaining and only takes effect on the
     * next show().
     */
    public SuipianEndDialog setSpIndex(int sp_index) {
        this.spIndex = sp_index;
        return this;
    }

    public SuipianEndDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SuipianEndDialog setMessage(String message) {
        this.message = message;
        return this;
    }


    //设置将点击监听传递给设置者
    public SuipianEndDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    //点击监听器的接口
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Saturation 0 turns the image gray and alpha 0.3 dims it; setImageOriginal undoes both.
     */
    public void setImageBlackWhite(ImageView view) {
        //黑白过滤器
        if (mGrayColorFilter == null) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0); //饱和度为0，即为黑白
            mGrayColorFilter = new ColorMatrixColorFilter(cm);
        }
        //把滤镜应用到view上
        view.setColorFilter(mGrayColorFilter);

        view.setAlpha(0.3F);
    }

    /**
     * 恢复原状(不用修改颜色过滤的参数即可恢复)
     */

    public void setImageOriginal(ImageView view) {
        // This clears the color filter and the dimming.
        view.setColorFilter(null);
        view.setAlpha(1F);

    }
}
