/*
 * Shows a finished test's result from the Intent extras ans1 (right), ans2 (wrong) and coin, each
 * 0 when missing, and marks the quiz task done. Both the continue button and the back arrow just
 * finish.
 */
package com.branolin.wtzj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;
import com.branolin.wtzj.util.NetDataUtils;

public class ExamResultActivity extends BaseActivity {

    private HeaderBarView headerBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);

        headerBarView = findViewById(R.id.appbar_header);
        headerBarView.setOnViewClick(new HeaderBarView.onViewClick() {
            @Override
            public void leftClick(View view) {
                finish();
            }

            @Override
            public void rightClick(View view) {

            }
        });

        // A finished test makes the quiz activity ball collectable.
        NetDataUtils.setHyd(this, "exam", "1");

        TextView txtAns1 = findViewById(R.id.txt_ans1);
        TextView txtAns2 = findViewById(R.id.txt_ans2);
        TextView txtCoin = findViewById(R.id.txtCoin);
        // e.g. ans1 = 2 reads "答对2题".
        txtAns1.setText("答对" + getIntent().getIntExtra("ans1", 0) + "题");
        txtAns2.setText("答错" + getIntent().getIntExtra("ans2", 0) + "题");
        // The coin count gets a leading plus sign, e.g. 10 becomes "+10金币".
        txtCoin.setText("+" + getIntent().getIntExtra("coin", 0) + "金币");

        // Finishing returns to whichever screen lies below this one.
        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
