/*
 * Runs a splash screen that shows a launch image and then moves on to HomeActivity. loadImage
 * reads the intent extras: with no imageUrl it shows a bundled raw resource, otherwise it decodes
 * a file from external storage at folder/fileName. A one-second CountDownTimer, started at the end
 * of loadImage, opens HomeActivity when it finishes. Tapping the skip layout cancels the timer and
 * goes there at once. Tapping the image cancels it only for type "2" or "3", and then opens
 * HomeActivity with extras for a product or an activity page. onDestroy cancels any remaining
 * timer and clears the bitmap through BitmapUtil.
 */
package com.lorrevo.activitys.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.renrelin.frame.utils.FileUtils;
import com.lorrevo.R;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.BitmapUtil;

import java.io.File;
import java.util.Timer;

/**
 * StartPage
 */
@Instrumented
public class StartPageActivity extends CustomBaseActivity implements
		OnClickListener {
	private LinearLayout gotoHomePageLayout;
	private ImageView startImagev;
	private String type;
	private String typeValue;
	private String folder;
	private String fileName;
	private String imageUrl;
	private Intent intent;
	private Activity activity;
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startpage);
		cutFlag();
		activity = this;
		intent = getIntent();
		timer = new Timer();
		initViews();
		initEvents();
		loadImage();
		StatService.setDebugOn(true);
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initViews() {
		startImagev = (ImageView) findViewById(R.id.start_page_image);
		gotoHomePageLayout = (LinearLayout) findViewById(R.id.goto_homepage_layout);
	}

	private void initEvents() {
		gotoHomePageLayout.setOnClickListener(this);
		startImagev.setOnClickListener(this);
	}

	// 从本地获取图片,没有文件夹和缺省图片则从资源文件中获取缺省图片
	private void loadImage() {
		type = intent.getStringExtra("type");
		typeValue = intent.getStringExtra("typeValue");
		imageUrl = intent.getStringExtra("imageUrl");
		folder = intent.getStringExtra("folder");
		fileName = intent.getStringExtra("fileName");
		// A null or empty imageUrl falls back to the default image bundled in res/raw.
		if (imageUrl == null || imageUrl.equals("")) {
			BitmapUtil.setImageRecource(this, startImagev, R.raw.startpage);
		} else {
			// The path is the external storage root, then folder, then fileName; for example,
			// folder "a" and fileName "b.jpg" give "<root>/a/b.jpg". The file is decoded sampled
			// against a 200 by 200 target.
			String url = Environment.getExternalStorageDirectory()
					+ File.separator + folder
					+ File.separator + fileName;
			startImagev.setImageDrawable(BitmapUtil
					.decodeSampledBitmapFromResource(url, 200, 200));
			FileUtils.deleteDirectory(fileName);

		}
		// finished becomes true if any of the three extras is present, even as an empty string,
		// and it gates all image-tap handling in onClick.
		if (type != null || typeValue != null || imageUrl != null) {
			finished = true;
		}
		// The countdown starts on both the default-image and the file-image paths.
		counttimer.start();
	}

	@Override
	public void onClick(View view) {
		if (view == gotoHomePageLayout) {
			// Cancelling and nulling the timer keeps its onFinish from launching HomeActivity a
			// second time. The null also tells onDestroy there is nothing left to cancel.
			if (counttimer != null) {
				counttimer.cancel();
				counttimer = null;
			}
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else if (view == startImagev) {
			// The timer is stopped only for types "2" and "3". For any other type, a tap on the
			// image leaves the countdown running to its normal finish.
			if (counttimer != null && finished
					&& ("2".equals(type) || "3".equals(type))) {
				counttimer.cancel();
				counttimer = null;
			}
			// 如果缺省图片的点击事件被处理。
			if (finished && !"1".equals(type)) {
				if ("2".equals(type)) {// 跳转到商品副文本
					Intent intent = new Intent(activity, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// typeValue is passed as "productUrl", together with the
					// "startProductFragement" flag set to the string "true".
					intent.putExtra("productUrl", typeValue);
					intent.putExtra("startProductFragement", "true");
					startActivity(intent);
					finish();
				} else if ("3".equals(type)) {// 跳转到活动副文本
					Intent intent = new Intent(activity, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UrlStr", typeValue);
					intent.putExtra("type", "3");
					// The static CustomApplication.hasRead flag is reset before HomeActivity is
					// launched for the activity page.
					CustomApplication.hasRead = false;
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * The field initializer runs when the activity is constructed, before onCreate, so the timer
	 * already exists when loadImage starts it. Both the interval and the total length are 1000 ms,
	 * so onTick is left empty and only onFinish acts.
	 */
	CountDownTimer counttimer = new CountDownTimer(1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Uses the activity field because this inside the anonymous timer refers to the
			// CountDownTimer. The finish and overridePendingTransition calls reach the enclosing
			// activity.
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		StatService.onResume(this);
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	protected void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (counttimer != null) {
			counttimer.cancel();
		}
		// A null drawable casts to null and skips the cleanup. BitmapUtil.clearBitmap takes no
		// argument, so the bitmap read here only decides whether to call it.
		if ((((BitmapDrawable) startImagev.getDrawable())) != null) {
			Bitmap bitmap = ((BitmapDrawable) startImagev.getDrawable())
					.getBitmap();
			if (bitmap != null) {
				BitmapUtil.clearBitmap();
			}
		}
		super.onDestroy();
	}
	

	@Override
	public void finish() {
		super.finish();
		ActivityInfo.finishActivity(getClass().getName());
	}
	@Override
	public void onStart(){
		ActivityInfo.onStartTrace(getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
	}
	@Override
	public void onStop(){
		super.onStop();
		ActivityInfo.stopActivity();
	}
}
