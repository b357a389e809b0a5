/*
 * Shows one image full-screen in a ZoomImageView and closes when the image is tapped. onCreate
 * reads the "imageUrl" extra and calls initImage, which passes the URL to the inherited
 * imageRequest. The loaded bitmap arrives in onSuccess, which sets it on the view. The click
 * listener is attached only there, so a tap before the image loads does nothing. The lifecycle
 * overrides wrap each superclass call with ActivityInfo trace calls.
 */
package com.lorrevo.activitys.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.lorrevo.R;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.views.ZoomImageView;

@Instrumented
public class ImageZoomActivity extends CustomBaseActivity implements
		OnClickListener {
	private String url;
	private ZoomImageView zoomImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		url = intent.getStringExtra("imageUrl");
		zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
		initImage();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initImage() {
		
		// Loads the image with MATRIX scaling and the RGB_565 config, which stores each pixel in 2
		// bytes with no alpha channel.
		imageRequest(url, 0, 0, false, ScaleType.MATRIX, Config.RGB_565, 1);
	}

	@Override
	protected <T> void onSuccess(Bitmap response, int id) {
		super.onSuccess(response, id);
		zoomImageView.setImageBitmap(response);
		zoomImageView.setOnClickListener(this);
	};

	@Override
	public void onClick(View view) {
		// Only a tap on the zoom view closes the screen; any other view that shares this listener
		// is ignored.
		if (view == zoomImageView) {
			finish();
		}

	}
	

	/**
	 * Reports the finish to ActivityInfo after the superclass has finished the activity.
	 */
	@Override
	public void finish() {
		super.finish();
		ActivityInfo.finishActivity(getClass().getName());
	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	}
	@Override
	public void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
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
