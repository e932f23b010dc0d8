/*
 * Activity base that pushes each new instance onto the stack from AppApplication.activityStack(),
 * after AppCompatActivity's own setup.
 */
package com.syvazo.client.app.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvazo.client.app.AppApplication;

public class BasicStackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.activityStack().addActivity(this);
    }
}
