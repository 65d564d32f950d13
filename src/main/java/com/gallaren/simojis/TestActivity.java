package com.gallaren.simojis;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only shows the layouttest layout.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layouttest);
    }
}
