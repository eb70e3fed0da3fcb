package com.branolin.wtzj;

/**
 * In-app browser: KefuActivity already reads the extras url and title and registers the bridge.
 */
public class WebActivity extends KefuActivity {
}
