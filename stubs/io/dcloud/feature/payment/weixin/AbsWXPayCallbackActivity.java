package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * Plain stand-in for the uni-app runtime's WeChat pay callback (a billing service, not rebuilt):
 * logs the callback it was given, always as unpaid, and finishes.
 */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayCallback", getClass().getSimpleName() + " pay result unpaid "
                + AbsWXCallbackActivity.extras(getIntent().getExtras()));
        finish();
    }
}
