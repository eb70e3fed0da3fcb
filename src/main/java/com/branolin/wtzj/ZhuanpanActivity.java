/*
 * Runs a spinning-wheel screen where tapping the image starts one rotation of the pie view. The
 * isRunning flag blocks further rotations until the pie view reports a result through its
 * listener, which clears the flag so the next tap can spin again.
 */
package com.branolin.wtzj;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branolin.wtzj.components.PieView;


public class ZhuanpanActivity extends BaseActivity {
    private PieView pieView;
    private ImageView imageView;
    /**
     * Set on the first tap and cleared only in the RotateListener callback, so taps made mid-spin
     * are ignored.
     */
    private boolean isRunning = false;
    private int[] values = new int[]{
            0,2,5,7
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanpan);
        imageView = findViewById(R.id.image);
        pieView = findViewById(R.id.zpan);
        pieView.setListener(new PieView.RotateListener() {
            @Override
            public void value(String  result) {
                isRunning = false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunning) {
                    pieView.rotate(1);
                }
                // Setting true when it is already true changes nothing, so repeated taps during a
                // spin are harmless.
                isRunning = true;
            }
        });
    }
}
