package com.nordenor.autolayout;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nordenor.autolayout.config.AutoLayoutConifg;

/**
 * Stand-in for the AutoLayout library's activity base (relocated into the app namespace, not
 * served): an AppCompatActivity that measures the screen for {@link AutoLayoutConifg}. The
 * layouts of this build are written in dp, so no view is rescaled.
 */
public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoLayoutConifg.getInstance().init(this);
    }
}
