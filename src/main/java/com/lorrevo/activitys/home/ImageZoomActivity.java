/*
 * Full-screen viewer that loads the image from the "imageUrl" extra and shows it in a
 * ZoomImageView; tapping the image closes the activity. The request goes through the inherited
 * imageRequest with tag 1 and returns through onSuccess. onSuccess sets the bitmap and only then
 * attaches the click listener, so before loading this class sets no tap handler.
 */
package com.lorrevo.activitys.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorrevo.R;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.views.ZoomImageView;

/**
 * 查看大图
 *
 */
public class ImageZoomActivity extends CustomBaseActivity implements View.OnClickListener {

    private String url;
    private ZoomImageView zoomImageView;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_zoom);
        activity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        url = getIntent().getStringExtra("imageUrl");
        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        initImage();
    }

    private void initImage() {
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
        imageRequest(url, 0, 0, false, ImageView.ScaleType.MATRIX, Bitmap.Config.RGB_565, 1);
    }

    @Override
    protected <T> void onSuccess(Bitmap response, int tag) {
        super.onSuccess(response, tag);
        zoomImageView.setImageBitmap(response);
        zoomImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == zoomImageView) {
            finish();
        }
    }
}
