/*
 * Full-screen image viewer that pages through image URLs passed in the intent. onCreate stretches
 * the window to match its parent, stores the "list" and "position" extras in static fields, and
 * sets a SamplePagerAdapter on the pager at the starting page. The adapter reads the static URL
 * list: each page is a PhotoView that ImageLoader fills from its URL, and tapping the photo
 * finishes the activity the adapter holds. The lifecycle overrides report to ActivityInfo around
 * their super calls.
 */
package com.lorrevo.activitys.productdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.components.CustomBaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@Instrumented
public class ViewPagerActivity extends CustomBaseActivity {
	/**
	 * The static fields are static so the static adapter can read them; a second instance overwrites
	 * them for every instance.
	 */
	private ViewPager mViewPager;
	private static ArrayList<String> sDrawables;
	private static int postion;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		// The window attributes are copied, widened to MATCH_PARENT in both directions and written
		// back; the change only takes effect through setAttributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
		Intent intent = getIntent();
		// The caller must supply a "list" extra; without it sDrawables is null and getCount throws
		// a NullPointerException when the pager asks for the page count.
		sDrawables = intent.getStringArrayListExtra("list");
		// Without a "position" extra the viewer opens on the first image.
		postion = intent.getIntExtra("position", 0);
		// The cast requires the layout to declare a HackyViewPager with the id view_pager.
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		activity = this;
		// The adapter is given the activity so that a tap on a photo can close it.
		mViewPager.setAdapter(new SamplePagerAdapter(activity));
		mViewPager.setCurrentItem(postion);
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}
	/**
	 * 图片放大布局
	 *
	 */
	static class SamplePagerAdapter extends PagerAdapter {
        Activity activity;

        public SamplePagerAdapter(Activity activity) {
		    this.activity = activity;
		}

		@Override
		public int getCount() {
			// One page for each URL in the static list.
			return sDrawables.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is built for each page; destroyItem removes it again, so views are
			// not reused.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(sDrawables.get(position), photoView);
			// Tapping the photo closes the viewer
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    activity.finish();
                }	    
			});
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// The returned view also serves as the page key, which isViewFromObject matches by
			// identity.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key returned from instantiateItem is the view itself, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	@Override
    public void finish() {
        super.finish();
        ActivityInfo.finishActivity(this.getClass().getName());
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName(), this.getClass().getName());
        super.onResume();
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getSimpleName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
