/*
 * A WebView subclass that applies one fixed set of WebSettings from every constructor through a
 * shared init(). It also offers two helpers that callers must invoke themselves: a horizontal
 * scroll check and a screen-density based default zoom. getText() returns the text field, with
 * null turned into an empty string.
 */
package com.lorrevo.activitys.webview.fragement;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

/*
 * 自适应屏幕宽度的WebView
 */
public class HtmlWebView extends WebView {
	String text;

	public HtmlWebView(Context context) {
		super(context);
		init();
	}

	public HtmlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HtmlWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
	public HtmlWebView(Context context, AttributeSet attrs, Map inflateParams) {
		super(context);
		init();
	}

	/**
	 * Every constructor calls this, so each instance gets the same settings whichever constructor
	 * the layout inflater picks.
	 */
	private void init() {
		 // 可以访问中文
		 getSettings().setDefaultTextEncodingName("UTF-8");
	 
		/* 把图片加载放在最后来加载渲染 */
		getSettings().setBlockNetworkImage(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// 支持放大缩小
		getSettings().setSupportZoom(true); 
		//启用应用缓存
		getSettings().setAppCacheEnabled(true);
		
		 getSettings().setEnableSmoothTransition(true);
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//屏幕自适应网页,如果网页本身是自适应的,只需要初始化第一个即可
		getSettings().setLoadWithOverviewMode(true);
		
		getSettings().setUseWideViewPort(true);
		
		/* 对网页上的控件进行触摸检测 */
		getSettings().setLightTouchEnabled(true); 
	}

	/**
	 * Callers never receive null: an unset text field comes back as "".
	 */
	public String getText() {
		if (text == null)
			return "";
		return text;
	}

	/**
	 * 检查WebView是否可以在水平方向滚动
	 * 
	 * @param direction
	 *            负的代表向左滚动，正的代表向右滚动
	 * @return 是否可以在水平方向滚动
	 */
	public boolean canScrollHor(int direction) {
		// The scrollable width is the full content range minus the visible extent. Example: range
		// 1000 and extent 400 give 600; at offset 0, direction -1 returns false and +1 returns
		// true (0 < 599); at offset 599, +1 returns false.
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();
		// A range of zero means the content fits the view, so neither direction can scroll.
		if (range == 0)
			return false;
		if (direction < 0)
			return offset > 0;
		else
			return offset < range - 1;
	}
	
	/**
	 * 自适应屏幕
	 */
	public void fitScreen() {
		
		// init() does not call this method. Only densityDpi values of exactly 240, 160 and 120 get
		// their own zoom; any other value, such as 320, falls to MEDIUM.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int mDensity = metrics.densityDpi;
 
        switch (mDensity) {
        case 240:
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            break;
 
        case 160:
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            break;
 
        case 120:
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            break;
 
        default:
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            break;
 
        }
 
	}
}
