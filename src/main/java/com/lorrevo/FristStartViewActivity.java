/*
 * Acts as the launch gate: it starts the monitoring agent, reads the app's version name, and
 * compares it with the version stored under "localVersionCode" in the "LORREVO" preferences. On a
 * mismatch it opens the guide screen after a one-second delay, otherwise it opens the start page
 * at once, and either way this activity finishes itself so Back does not return to it.
 */
package com.lorrevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.welvilio.agent.android.Welvilio;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.activitys.home.StartPageActivity;
import com.lorrevo.components.CustomBaseActivity;

public class FristStartViewActivity extends CustomBaseActivity {
    private SharedPreferences sharedPreferences = null;
    private String versionCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Welvilio monitoring is started here, before the version check decides which screen
        // follows.
        Welvilio.withApplicationToken("YOUR_WELVILIO_APP_TOKEN").start(this);
        sharedPreferences = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);

        try {
            // If the package lookup fails, the error is only logged and the comparison below uses
            // the field's initial value.
            versionCode = DeviceUtil.getAppVesionName(this);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("FristStartViewActivity", e.getMessage());
        }

        final String localVersionCode = sharedPreferences.getString("localVersionCode", "");

        // 版本不同时显示引导页，否则直接进入启动页
        if (!localVersionCode.equals(versionCode)) {
            // A Handler built with no arguments uses the current thread's looper, so the Runnable
            // runs on the UI thread about 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(FristStartViewActivity.this, LaunchGuideViewActivity.class);
                    FristStartViewActivity.this.startActivity(intent);
                    FristStartViewActivity.this.finish();
                }

            }, 1000);
        } else {
            Intent intent = new Intent(FristStartViewActivity.this, StartPageActivity.class);
            FristStartViewActivity.this.startActivity(intent);
            FristStartViewActivity.this.finish();
        }
    }


}
