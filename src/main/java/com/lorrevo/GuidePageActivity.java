/*
 * Shows a one-time intro screen: a web page in a ScrollWebView and a four-page ViewPager of guide
 * images. The screen can be left by any of three clicks, by a long leftward fling on the last
 * page, or by a timer that fires two seconds after the page load starts. Each of these goes
 * through goToMainActivity, which saves the app version in preferences, opens HomeActivity and
 * finishes this activity. The fling detector sees every touch through dispatchTouchEvent and reads
 * currentItem, which the page-change listener keeps up to date. The lifecycle methods are wrapped
 * with ActivityInfo trace calls.
 */
package com.lorrevo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.BitmapUtil;
import com.lorrevo.views.ScrollWebView;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class GuidePageActivity extends CustomBaseActivity
  implements View.OnClickListener
{
  private LayoutInflater inflater = null;
  private List<View> list;
  /**
   * Index of the page on screen, written by MyPagerChangeListener and read by the fling check; it
   * starts at 0 to match the pager's first page.
   */
  private int currentItem = 0;
  private TextView tv_skip = null;
  private SharedPreferences sharedPreferences = null;
  /**
   * Stays empty if the version name lookup fails, and that empty string is then what
   * goToMainActivity saves.
   */
  private String versionCode = "";
  private RelativeLayout rl_skip;
  private ViewPager myViewPager;
  /**
   * Minimum horizontal fling distance in pixels for leaving from the last page, set in onCreate to
   * a third of the screen width.
   */
  private int flaggingWidth;
  private GestureDetector gestureDetector;
  ImageView imageView = null;
  private ScrollWebView contentView;
  String htmlUrl = "http://app.shop.example:20000/shop/app/index.html?type=ANDROID&v=7.2.2";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    ActivityInfo.startTraceActivity(getClass().getName());
    super.onCreate(savedInstanceState);
    // 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
    requestWindowFeature(1);
    // Created before the layout is set, so dispatchTouchEvent can feed it from the very first
    // touch.
    this.gestureDetector = new GestureDetector(new GuideViewTouch());
    setContentView(R.layout.activity_launch_guide_view);
    this.sharedPreferences = getSharedPreferences("LORREVO", 0);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Integer division, so a 1080 px wide screen gives 360.
    this.flaggingWidth = (displayMetrics.widthPixels / 3);
    try
    {
      this.versionCode = DeviceUtil.getAppVesionName(this);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      LogUtil.e("LaunchGuideViewActivity", e.getMessage());
    }
    this.inflater = LayoutInflater.from(this);
    // Must exist before initViews, which fills it with the pager pages.
    this.list = new ArrayList();
    initViews();
    ActivityInfo.endTraceActivity(getClass().getName());
  }

  private void initViews()
  {
    this.contentView = ((ScrollWebView)findViewById(R.id.web_content));
    initWebview();
    // Also starts the two-second timer that leaves this screen, so the guide is shown at most that
    // long unless the user leaves sooner.
    loadHtml5(this.contentView, this.htmlUrl);
    this.myViewPager = ((ViewPager)findViewById(R.id.guide_viewPager));
    this.rl_skip = ((RelativeLayout)findViewById(R.id.rl_skip));
    View view1 = this.inflater.inflate(R.layout.guide_view_01, null);
    View view2 = this.inflater.inflate(R.layout.guide_view_03, null);
    View view3 = this.inflater.inflate(R.layout.guide_view_04, null);
    View view4 = this.inflater.inflate(R.layout.guide_view_02, null);
    ImageView imgStart1 = (ImageView)view1.findViewById(R.id.img_start);
    ImageView imgStart2 = (ImageView)view2.findViewById(R.id.iv);
    ImageView imgStart3 = (ImageView)view3.findViewById(R.id.iv);
    ImageView imgStart4 = (ImageView)view4.findViewById(R.id.iv);
    BitmapUtil.setImageRecource(this, imgStart1, R.raw.intropage4);
    BitmapUtil.setImageRecource(this, imgStart2, R.raw.intropage1);
    BitmapUtil.setImageRecource(this, imgStart3, R.raw.intropage2);
    BitmapUtil.setImageRecource(this, imgStart4, R.raw.intropage3);
    // The pages go in as view2, view3, view4 and then view1, so the layout holding the skip text
    // and start image is page 3, the last page and the one the fling check tests for.
    this.list.add(view2);
    this.list.add(view3);
    this.list.add(view4);
    this.tv_skip = ((TextView)view1.findViewById(R.id.tv_skip));
    this.tv_skip.setOnClickListener(this);
    this.rl_skip.setOnClickListener(this);
    this.imageView = ((ImageView)view1.findViewById(R.id.startAppIv));
    this.imageView.setOnClickListener(this);
    this.list.add(view1);
    // The adapter keeps this same list, so the four pages are built once and reused rather than
    // recreated.
    this.myViewPager.setAdapter(new MyPagerAdapter(this.list));
    this.myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // When the detector reports a handled fling, the event becomes ACTION_CANCEL (3), so the pager
    // and child views drop the gesture instead of also scrolling or clicking.
    if (this.gestureDetector.onTouchEvent(event))
      event.setAction(3);
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onClick(View view)
  {
    if (view == this.tv_skip)
      goToMainActivity();
    else if (view == this.rl_skip)
      goToMainActivity();
    else if (view == this.imageView)
      goToMainActivity();
  }

  private void goToMainActivity()
  {
    // commit writes synchronously, so the stored version is saved before HomeActivity starts.
    SharedPreferences.Editor editor = this.sharedPreferences.edit();
    editor.putString("localVersionCode", this.versionCode);
    editor.commit();
    Intent intent = new Intent(this, HomeActivity.class);
    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing
    // HomeActivity in the task.
    intent.setFlags(67108864);
    startActivity(intent);
    finish();
    // Called after startActivity and finish, so the default transition is replaced with a fade.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  public void initWebview()
  {
    WebSettings webSettings = this.contentView.getSettings();
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadsImagesAutomatically(true);
    // Images load automatically, but images from the network stay blocked while this is true.
    webSettings.setBlockNetworkImage(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // -1 is WebSettings.LOAD_DEFAULT, so cached content is used according to the normal cache
    // rules.
    webSettings.setCacheMode(-1);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
    Log.i("cachePath", cacheDirPath);
    webSettings.setDatabasePath(cacheDirPath);
    // getDir with mode 0 (private) creates the directory under the app's data directory if it does
    // not exist.
    String appCacheDir = getDir("cache1", 0).getPath();
    webSettings.setAppCacheEnabled(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAppCachePath(appCacheDir);
    // 8388608 bytes is 8 MiB.
    webSettings.setAppCacheMaxSize(8388608L);
  }

  public void loadHtml5(final WebView webView, String url)
  {
    webView.loadUrl(url);
    // Created during onCreate on the main thread, so the Handler uses the main looper and run
    // executes on the UI thread.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        webView.loadUrl("javascript:JumpAjax();");
        // A click or fling may already have called finish; this check then skips a second
        // HomeActivity launch.
        if (!GuidePageActivity.this.isFinishing())
          GuidePageActivity.this.goToMainActivity();
      }
    }
    , 2000L);
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl)
      {
        // Returning true tells the WebView not to follow any link itself, so the view stays on the
        // first URL.
        boolean bool = true;
        return bool;
      }
    });
    webView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public void onProgressChanged(WebView view, int newProgress)
      {
        super.onProgressChanged(view, newProgress);
      }
    });
  }

  @Override
  public void finish()
  {
    super.finish();
    ActivityInfo.finishActivity(getClass().getName());
  }

  @Override
  public void onPause()
  {
    ActivityInfo.pauseActivity(getClass().getName());
    super.onPause();
  }

  @Override
  public void onResume()
  {
    ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
    super.onResume();
    ActivityInfo.endResumeTrace(getClass().getName());
  }

  @Override
  public void onStart()
  {
    ActivityInfo.onStartTrace(getClass().getSimpleName());
    super.onStart();
    ActivityInfo.endStartTrace(getClass().getSimpleName());
  }

  @Override
  public void onStop()
  {
    super.onStop();
    ActivityInfo.stopActivity();
  }

  /**
   * Serves a fixed list of prebuilt page views; each view is its own page key, which
   * isViewFromObject matches by identity.
   */
  class MyPagerAdapter extends PagerAdapter
  {
    public List<View> mListViews;

    public MyPagerAdapter(List<View> listViews)
    {
      this.mListViews = listViews;
    }

    /**
     * Removes the page view from the pager but keeps it in the list, so it can be added back
     * later.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
      ((ViewPager)container).removeView(this.mListViews.get(position));
    }

    @Override
    public void finishUpdate(View container)
    {
    }

    @Override
    public int getCount()
    {
      return this.mListViews.size();
    }

    /**
     * Adds the stored view at child index 0 and returns that same view as the page key.
     */
    @Override
    public Object instantiateItem(View container, int position)
    {
      ((ViewPager)container).addView(this.mListViews.get(position), 0);
      return this.mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    /**
     * Returning null means the adapter adds nothing to the pager's saved state, and restoreState
     * ignores whatever it is given.
     */
    @Override
    public Parcelable saveState()
    {
      return null;
    }

    @Override
    public void startUpdate(View container)
    {
    }
  }

  class MyPagerChangeListener
    implements ViewPager.OnPageChangeListener
  {
    MyPagerChangeListener()
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
      // With four pages, position runs from 0 to 3.
      GuidePageActivity.this.currentItem = position;
    }
  }

  private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener
  {
    private GuideViewTouch()
    {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      boolean handled = false;
      // Passes only on page 3, for a mostly horizontal movement of at least flaggingWidth in
      // either direction; the inner check then accepts only a leftward one. On a 1080 px screen, a
      // fling from x 900 to x 500 gives 400 ≥ 360 and leaves. One from 500 to 900 gives -400,
      // which passes this test but not the inner one.
      if ((GuidePageActivity.this.currentItem == 3) && (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) && ((e1.getX() - e2.getX() <= -GuidePageActivity.this.flaggingWidth) || (e1.getX() - e2.getX() >= GuidePageActivity.this.flaggingWidth)))
      {
        if (e1.getX() - e2.getX() >= GuidePageActivity.this.flaggingWidth)
        {
          GuidePageActivity.this.goToMainActivity();
          handled = true;
        }
      }
      // true makes dispatchTouchEvent turn the event into a cancel.
      return handled;
    }
  }
}
