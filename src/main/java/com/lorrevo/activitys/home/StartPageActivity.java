/*
 * Splash screen that fetches start-page data, shows an image and then moves on to
 * HomeFragmentActivity. onCreate sends the start-page request with tag 1. On error codes 2 or 3,
 * onSuccess shows the bundled drawable. Otherwise it picks the image whose width is closest to the
 * screen width, stores type and typeValue, and sets finished. In both cases, and on a JSON error,
 * the shared timer runs task after 3000 ms, which opens the home screen. A network error, the skip
 * layout, or tapping an image of type "3" leaves at once; type "2" opens a web page. Every early
 * exit, and onDestroy, cancels and nulls the timer so that task cannot fire later.
 */
package com.lorrevo.activitys.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面。
 */
public class StartPageActivity extends CustomBaseActivity implements View.OnClickListener {

    private Activity activity;
    private String verName;
    private Timer timer;// 定时器
    private ImageView startImagev;
    private LinearLayout gotoHomePageLayout;
    private SharedPreferences preferences;
    private CustomApplication application;

    private String imageUrl;
    private String type;
    private String typeValue;
    /**
     * Becomes true only after a start-page image was chosen; until then, taps on the image are
     * ignored.
     */
    private boolean finished = false;

    /**
     * Runs on the Timer's background thread after the 3000 ms delay, opens the home screen and
     * finishes this splash.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Intent intent = new Intent(activity, HomeFragmentActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startpage);
        cutFlag();

        activity = this;
        application = (CustomApplication) getApplication();
        preferences = activity.getSharedPreferences("LORREVO", activity.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        timer = new Timer();

        initViews();
        initEvents();
        loadImage();
        StatService.setDebugOn(true);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        startImagev = (ImageView) findViewById(R.id.start_page_image);
        gotoHomePageLayout = (LinearLayout) findViewById(R.id.goto_homepage_layout);
    }

    /**
     * 事件
     */
    private void initEvents() {
        gotoHomePageLayout.setOnClickListener(this);
        startImagev.setOnClickListener(this);
    }

    private void loadImage() {
        String url = "http://app.shopapi.example:20000/rest/activity/startPage?v=" + verName;
        stringRequest(url, false, 1, null);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        try {
            JSONObject orgJason;
            JSONObject errorJson;
            JSONObject object;
            orgJason = new JSONObject(response);
            errorJson = orgJason.getJSONObject("error");
            // Error codes 2 and 3 show the bundled start image; finished stays false, so taps on
            // the image do nothing.
            if (errorJson.getInt("err_code") == 2|| errorJson.getInt("err_code") == 3) {
                startImagev.setBackgroundResource(R.drawable.startpage);

            } else {
                object = orgJason.getJSONObject("object");
                JSONObject imageObj = object.getJSONObject("startPageImageUrls");

                // 选取宽度与屏幕宽度最接近的图片
                Iterator it = imageObj.keys();
                // Keeps the smallest width gap seen so far; ties keep the first key found. For
                // example, on a 1080-wide screen the keys "720*1280" and "1080*1920" give gaps of
                // 360 and 0, so the second key's URL is chosen.
                int temp = Integer.MAX_VALUE;
                String imageUrl = null;
                int width = ScreenUtils.getScreenWidth(getApplicationContext());
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = imageObj.getString(key);
                    int mwidth = Integer.parseInt(key.split("\\*")[0]);
                    if (temp > Math.abs(width - mwidth)) {
                        temp = Math.abs(width - mwidth);
                        imageUrl = value;
                    }
                }
                type = object.getString("type");
                typeValue = object.getString("typeValue");
                Glide.with(getApplicationContext()).load(imageUrl).into(startImagev);

                finished = true;
            }
            // The timer is null only after it was cancelled by an earlier exit; in that case
            // nothing is scheduled.
            if (timer != null) {
                timer.schedule(task, 3000);
            }
        } catch (JSONException e) {
            LogUtil.e("StartPageActivity", e.getMessage());
            if (timer != null) {
                timer.schedule(task, 3000);
            }
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        /**
         * 网络不好，直接跳转到首页
         */
        if (timer != null) {
            // Cancels the timer and clears the field so that onClick and onDestroy treat it as
            // already stopped.
            timer.cancel();
            timer = null;
        }

        Intent intent = new Intent(activity, HomeFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == gotoHomePageLayout) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Cancels pending requests under tag 1, the start-page request's tag, before leaving.
            application.cancelPendingRequests(1);
            Intent intent = new Intent(this, HomeFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if (v == startImagev) {
            // Only types "2" and "3" stop the timer; for type "1" the tap does nothing and the
            // timer still leads to the home screen.
            if (timer != null && finished && ("2".equals(type) || "3".equals(type))) {
                timer.cancel();
                timer = null;
            }

            if (finished) {
                if ("1".equals(type)) {

                } else if ("2".equals(type)) {
                    // This activity stays open behind the web page, and because the timer was
                    // cancelled it does not move on by itself.
                    Intent intent = new Intent(this, VipAreaWebActivity.class);
                    intent.putExtra("UrlStr", typeValue);
                    startActivity(intent);
                } else if ("3".equals(type)) {
                    Intent intent = new Intent(activity, HomeFragmentActivity.class);
                    intent.putExtra("UrlStr", typeValue);
                    intent.putExtra("type", "3");
                    // CustomApplication.hasRead is reset before the home screen starts with the
                    // "3" type and the URL as extras.
                    CustomApplication.hasRead = false;
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    // 使用百度统计
    @Override
    protected void onResume() {
        super.onResume();
        // The StatService lifecycle calls are paired: onResume here, onPause below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer when the activity is destroyed so that task does not start the home
        // screen afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
