/*
 * Screen that reads an authCode extra from its launch intent, posts a non-empty code as a
 * DD_AUTH_CALLBACK event on the default EventBus, and closes itself at once.
 */
package com.syvazo.client.app.ddauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.syvazo.client.app.EventMessage;
import com.syvazo.client.app.constants.CommonConstants;

public class DDAuthActivity extends AppCompatActivity
{
    /**
     * 创建页面
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String authCode = intent.getStringExtra("authCode");
        intent.getStringExtra("state");
        intent.getStringExtra("error");

        // A null or empty code posts nothing, but the screen still finishes below.
        if (!TextUtils.isEmpty(authCode))
        {
            EventMessage eventMessage = new EventMessage(CommonConstants.DD_AUTH_CALLBACK, authCode);
            org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
        }

        // Runs on every path, so this screen is never left showing.
        finish();
    }
}
