/*
 * Empty AppCompatActivity base that the screens here, such as BindTelActivity, extend.
 */
package com.branolin.wtzj;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
