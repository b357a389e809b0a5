/*
 * Decides where the app goes at launch. If the saved version differs from the current version
 * name, it opens the guide page; otherwise it requests start-page data when a network is
 * available. onSuccess picks the image whose width key is closest to the screen width, and
 * MyAsyncTask downloads it and writes it to a file. StartActivity then opens StartPageActivity
 * with the type, typeValue, image URL, folder and file name. Error responses, JSON failures, no
 * network and an empty image URL all fall back to the two-second counttimer, whose onFinish also
 * calls StartActivity with whatever the shared fields hold.
 */
package com.lorrevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.activitys.home.activity.StartPageActivity;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.BitmapUtil;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SplashActivity extends CustomBaseActivity{
    private SharedPreferences sharedPreferences = null;
    public CustomApplication application;
    /**
     * Holds the version name read in onCreate, or stays empty if that lookup fails; loadGuidePage
     * compares it with the saved value and loadImage sends it as the v query parameter.
     */
    private String versionCode ="";
    private Bitmap bm;
    private String imageUrl = "";
    /**
     * folder and fileName name the place under the app root path where the downloaded image is
     * written; both are also passed to StartPageActivity so it can find that file.
     */
    public static final String fileName = "startpage";
    public static final String folder = "image";
    private String type;
	private String typeValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_startpage);
        LinearLayout mSplashLayout = (LinearLayout) findViewById(R.id.goto_homepage_layout);
        mSplashLayout.setVisibility(View.GONE);
        Welvilio.withApplicationToken("YOUR_WELVILIO_APP_TOKEN").start(SplashActivity.this);
        sharedPreferences = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        application = (CustomApplication) getApplication();
        TelephonyManager tm = (TelephonyManager) application.getSystemService(this.TELEPHONY_SERVICE);
        application.setDeviceId(tm.getDeviceId());
        try {
            versionCode = DeviceUtil.getAppVesionName(SplashActivity.this);
        } catch (PackageManager.NameNotFoundException e){
            LogUtil.e("FristStartViewActivity", e.getMessage());
        }
        // Must run after versionCode is read, because loadGuidePage compares it with the saved
        // value; run earlier, it would compare against the empty string.
        loadGuidePage();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected <T> void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(result);
			JSONObject err_code = jsonObject.getJSONObject("error");
			// Error codes 2 or 3 skip image parsing and open the start page at once with an empty
			// image path; type and typeValue keep their earlier values, null on a first response.
			if (err_code.getInt("err_code") == 2 || err_code.getInt("err_code") == 3) {
				StartActivity("");
			} else {
                //解析JSON数据
				JSONObject object = jsonObject.getJSONObject("object");
				JSONObject imageUrls = object.getJSONObject("startPageImageUrls");
                //解析分辨率获取对应URl
				Iterator it = imageUrls.keys();
				// temp keeps the smallest width gap seen so far, and keys are read as
				// "width*height" with only the part before '*' parsed. For example, with a screen
				// width of 1080, keys "720*1280" and "1080*1920" give gaps 360 and 0, so the
				// second URL wins; on equal gaps the strict comparison keeps the first key seen.
				int temp = Integer.MAX_VALUE;
				int width = ScreenUtils.getScreenWidth(getApplicationContext());
				for (; it.hasNext();) {
					String key = it.next().toString();
					String value = imageUrls.getString(key);
					int mwidth = Integer.parseInt(key.split("\\*")[0]);
					if (temp > Math.abs(width - mwidth)) {
						temp = Math.abs(width - mwidth);
						imageUrl = value;
					}
				}
				type = object.getString("type");
				typeValue = object . getString("typeValue");
				// An empty startPageImageUrls object leaves imageUrl empty, so the download is
				// skipped and the timer is used instead.
				if(null != imageUrl && !imageUrl.equals("")){
					MyAsyncTask task = new MyAsyncTask();
					task.execute();
				}else{
					counttimer.start();
				}
			}
		} catch (JSONException e) {
            LogUtil.e("StartPageActivity", e.getMessage());
            // A parse failure still reaches the start page after the countdown, carrying whatever
            // imageUrl held before the failure.
            counttimer.start();
		}
	}

    @Override
    protected void onResponseError(VolleyError volleyError, int tag) {
        // A failed request takes the same timed fallback as a missing image.
        counttimer.start();
    }
    public void initWebview(){

    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from following links, and
     * loadGuidePage runs again once progress reaches 100.
     */
    public void loadHtml5(WebView contentView,String htmlUrl){
        contentView.loadUrl(htmlUrl);
        contentView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        contentView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100){
                    //网页加载完成
                    loadGuidePage();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
 }
	/**
	 * Downloads and saves the image off the main thread; its result picks which StartActivity
	 * overload runs.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // bResult starts true, so a null bitmap still reports success and passes the URL on;
            // only a failed file write yields false.
            Boolean bResult = true;
            bm = BitmapUtil.returnBitMap(imageUrl);
            if(null != bm){
                // The bitmap is turned into bytes and written before it is cleared, so the saved
                // file outlives the freed memory.
                byte[] bt =BitmapUtil.Bitmap2Bytes(bm);
                bResult = FileUtils.writeFile(bt,Utility.lorrevoRootPath(SplashActivity.this),folder,fileName);
                //干掉内存中的资源
                BitmapUtil.clearBitmap(bm);
            }
            return  bResult;
        }
        @Override
        protected void onPostExecute(Boolean bResult) {
            super.onPostExecute(bResult);
            // True passes the chosen imageUrl on; false passes an empty path.
            if(bResult){
                StartActivity();
            }else{
                StartActivity("");
            }
        }
    }
    //使用Timer来定时跳转页面
	CountDownTimer counttimer = new CountDownTimer(2000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {//可以每隔1秒执行一次
		}
		@Override
		public void onFinish() {//结束时，执行跳转
			// The timer runs for 2000 ms and its ticks do nothing; only the finish acts, opening
			// the start page with the current imageUrl.
			StartActivity();
		}
	};
	/**
	 * Passes an explicit image path instead of the imageUrl field; otherwise it matches the
	 * no-argument overload, including finishing this activity with a fade.
	 */
	private void StartActivity(String path) {
        Intent intent = new Intent(this, StartPageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("typeValue", typeValue);
        intent.putExtra("imageUrl", path);
		intent.putExtra("folder",folder);
		intent.putExtra("fileName",fileName);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
	
	 private void loadImage(){
        String requestURL = "http://app.shop.example:20000/rest/activity/startPage?v="+versionCode;
        // Tag 1 marks this request; its reply comes back through onSuccess or onResponseError.
        stringRequest(requestURL, false, 1, null);
	}
	
	private void StartActivity() {
        Intent intent = new Intent(this, StartPageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("typeValue", typeValue);
        intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("folder",folder);
		intent.putExtra("fileName",fileName);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
	@Override
    protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
		JPushInterface.onResume(SplashActivity.this);
		ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    protected void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
		JPushInterface.onPause(SplashActivity.this);
		
    }
    public void loadGuidePage(){
        String  localVersionCode= sharedPreferences.getString("localVersionCode", "");
        // A missing or different saved version, such as the empty default on a first launch, sends
        // the user to GuidePageActivity; nothing in this class writes localVersionCode.
        if (!localVersionCode.equals(versionCode)) {
            Intent intent = new Intent(this, GuidePageActivity.class);
            startActivity(intent);
            finish();
            return;
        }else{
            // With no network the user sees a toast, and the countdown still moves on to the start
            // page.
            if (!CommonUtils.isNetworkAvailable(SplashActivity.this)) {
                ToastUtil.show(SplashActivity.this, "(>_<)网络不给力呀!");
                counttimer.start();
            } else {
                loadImage();
            }
        }
    }
	   @Override
    public void finish() {
        super.finish();
		ActivityInfo.finishActivity(getClass().getName());
    }
	@Override
    public void onStart() {
		ActivityInfo.onStartTrace(getClass().getSimpleName());
        super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
    }
	@Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
