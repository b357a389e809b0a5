/*
 * Scans barcodes from the camera in a fixed portrait orientation. initViews opens the camera and
 * attaches a preview whose frame callback rotates each frame by 90 degrees, maps the on-screen
 * crop box to frame coordinates with initCrop, and decodes that region with ZBarDecoder. A
 * 13-character result is looked up on a server under tag 1, and onSuccess opens a product page
 * built from the reply's "object" field. Any other non-empty result opens a product page directly.
 * barcodeScanned and previewing pause decoding and the autofocus loop while a result is handled,
 * and the restart button resumes both.
 */
package com.lorrevo.activitys.home.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.dtr.zbar.build.ZBarDecoder;
import com.dtr.zbar.scan.CameraManager;
import com.dtr.zbar.scan.CameraPreview;
import com.lorrevo.R;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ToastUtil;

import java.io.IOException;

import org.json.JSONException;

@Instrumented
public class CaptureActivity extends CustomBaseActivity implements View.OnClickListener {

	private FrameLayout scanPreview;
	private Button scanRestart;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;

	private CameraManager mCameraManager;
	private Rect mCropRect = null;
	/**
	 * Set while a decoded result is being handled; the restart button acts only when this is true.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates the repeating autofocus loop in doAutoFocus. It is cleared whenever the preview stops
	 * or the camera is released.
	 */
	private boolean previewing = true;
	private ImageView btnLeft;
	private String verName;
	private SharedPreferences preferences;
	private String result;
	private Camera mCamera;
	private CameraPreview mPreview;
	private TextView scanResult;// 扫描返回的文字
	private Handler autoFocusHandler;
	/**
	 * Set when opening the camera throws a RuntimeException; onDestroy then skips releaseCamera.
	 */
	boolean flag;// 拒绝权限

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		preferences=getSharedPreferences("LORREVO", MODE_PRIVATE);
		// The cached version name is used when present; otherwise it comes from getVerName. It is
		// appended as the v parameter of the lookup URL.
		verName=preferences.getString("verName", "");
		if(StringUtil.isEmpty(verName))
		{
			verName= getVerName(this);
		}
 
		// Frames are rotated 90 degrees in previewCb, and initCrop swaps the resolution axes to
		// match this portrait layout.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The views must be bound first, because addEvents and initViews use scanRestart,
		// scanPreview and scanLine.
		findViewById();
		addEvents();
		initViews();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void findViewById() {
		scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
		scanResult = (TextView) findViewById(R.id.capture_scan_result);
		scanRestart = (Button) findViewById(R.id.capture_restart_scan);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
	}

	private void addEvents() {
		scanRestart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Restarting re-attaches the frame callback, restarts the preview and kicks off
				// the autofocus loop again, undoing what the result handlers stopped.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanResult.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});
	}

	private void initViews() {
		autoFocusHandler = new Handler();
		mCameraManager = new CameraManager(this);
		try {
			mCameraManager.openDriver();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {// 拒绝权限
			ToastUtil.show(this,"权限已拒绝,请去应用管理开启权限");
			flag = true;
			finish();
		}

		mCamera = mCameraManager.getCamera();
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		scanPreview.addView(mPreview);

		// The scan line slides from the top of its parent to 90% of the parent's height over 1.5
		// s. It reverses direction and repeats without end.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(mAnimation);
	}
	@Override
	protected <T> void onSuccess(String response, int tag) {
		switch (tag) {
		
		case 1:
			
			try {
				// An empty or missing "object" value falls back to the base product URL. The
				// preview is stopped and barcodeScanned set before the browser intent starts, so
				// no further frames are decoded.
				String code=JSONObjectInstrumentation.init(response).optString("object");
				Uri uri;
				if (code!=null&&!"".equals(code))
				{
				uri=Uri.parse("https://www.shop.example/p/"+ code);
				}
				else
				{
					uri=Uri.parse("https://www.shop.example/p/");
				}
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				
				barcodeScanned = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	 
	private void initCrop() {
		// The resolution's axes are swapped because frames are rotated to portrait before
		// decoding.
		int cameraWidth = mCameraManager.getCameraResolution().y;
		int cameraHeight = mCameraManager.getCameraResolution().x;

		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = scanCropView.getLeft() ;

		int cropTop = scanCropView.getTop() ;

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();


		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();
          
		// Maps view pixels to frame pixels, multiplying before dividing to keep integer precision.
		// For example, with cameraWidth 1080, containerWidth 720 and cropLeft 100, x = 100 * 1080
		// / 720 = 150. A container of zero width or height, one not yet laid out, would throw
		// ArithmeticException.
		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;
		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		mCropRect = new Rect(x, y, width + x, height + y);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}
	}
	

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();


			// 将预览帧顺时针旋转90度
			byte[] rotatedData = new byte[data.length];

			// Pixel (x, y) of the width-by-height frame moves to row x, column height-1-y of a
			// height-by-width image, which is a clockwise turn. Only the first width*height bytes
			// are written; the rest of rotatedData stays zero.
			for (int y = 0; y < size.height; y++) {

				for (int x = 0; x < size.width; x++) {
					rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
				}
			}
			// The size dimensions are swapped so they describe the rotated image passed to the
			// decoder.
			int tmp = size.width;
			size.width = size.height;
			size.height = tmp;
			// The crop rectangle is recomputed on every frame from the current view layout.
			initCrop();
			ZBarDecoder zBarDecoder = new ZBarDecoder();
			 result = zBarDecoder.decodeCrop(rotatedData, size.width, size.height,
					mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
            if(!TextUtils.isEmpty(result)){
            	LogUtil.e("123", result);
            	LogUtil.e("1234", ""+rotatedData);
            	   // Results of exactly 13 characters go to the server lookup, and the preview
            	   // keeps running meanwhile. Any other non-empty result opens the product page at
            	   // once.
            	   if(result.length()==13){
            		// 查询期间不再解码后续帧，重新扫描时再接上
            		barcodeScanned = true;
            		mCamera.setPreviewCallback(null);
            		// The reply comes back in onSuccess under tag 1.
            		String url="http://app.estore.example:20000/rest/productCode/"+result+"?v="+verName;
            		stringRequest(url, false, 1,null);
            	}
            	else
            	{
            		Uri uri=Uri.parse("https://www.shop.example/p/"+result);
            		previewing = false;
    				mCamera.setPreviewCallback(null);
    				mCamera.stopPreview();
    				
    				barcodeScanned = true;
    				LogUtil.e("url", uri+"");
    				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
    				startActivity(intent);
            	}
            	
            }

		}
	};
 
	/** A callback for auto focusing the camera continuously */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus attempt schedules the next one 1 s later. This keeps the camera
			// refocusing for as long as previewing stays true.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!flag) {
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Clearing previewing first stops a pending doAutoFocus from calling autoFocus on the
			// released camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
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
