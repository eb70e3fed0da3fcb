/*
 * Settings screen. It shows the installed versionName, and its about row opens InfoActivity with
 * the extra id "1"; the back arrow finishes.
 */
package com.branolin.wtzj;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolin.wtzj.components.HeaderBarView;

public class UserSetActivity extends BaseActivity {

    private HeaderBarView headerBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);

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

        TextView txtVersion = findViewById(R.id.txt_version);
        // On NameNotFoundException the label keeps whatever text the layout gave it.
        try {
            txtVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Page 1 of page/detail is the about text.
        LinearLayout lineAbout = findViewById(R.id.line_about);
        lineAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSetActivity.this, InfoActivity.class);
                // id is a String extra, so it must be read with getStringExtra; getIntExtra would
                // return its default.
                intent.putExtra("id", "1");
                startActivity(intent);
            }
        });
    }
}
