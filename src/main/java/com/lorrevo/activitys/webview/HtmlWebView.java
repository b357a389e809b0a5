package com.lorrevo.activitys.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import java.util.Map;

/**
 * A WebView whose settings are applied by init() in every constructor.
 */
public class HtmlWebView extends WebView { 
    
    // String
    String text; 

    // Constructor 
    public HtmlWebView(Context context) { 
        super(context); 

        // Init 
        init(); 
    } 
    
    public HtmlWebView(Context context, AttributeSet attrs) { 
        super(context,attrs); 
        
        
        // Init 
        init(); 
    } 
    
    public HtmlWebView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
        
        // Init 
        init(); 
    } 

    @SuppressWarnings("rawtypes")
	public HtmlWebView(Context context, AttributeSet attrs, Map inflateParams) { 
        // Ignores attrs and inflateParams and builds the view from the context alone.
        super(context); 
        
        // Init 
        init(); 
    } 
    
    // Init 
    private void init() { 
        //set the default text encoding name to be UTF-8 
        getSettings().setDefaultTextEncodingName("UTF-8"); 
        
        // Block network images by default 
        getSettings().setBlockNetworkImage(true); 
        
        // Boost the rendering priority 
        getSettings().setRenderPriority(RenderPriority.HIGH); 
        
        // Enabled zooming 
        getSettings().setSupportZoom(true); 
        
        
        // Enable HTML5 appcache 
        getSettings().setAppCacheEnabled(true); 
        
        // Enable smooth transition 
        getSettings().setEnableSmoothTransition(true); 
        
        // Enable javascript 
        getSettings().setJavaScriptEnabled(true); 
        
        // Enable javascript popups 
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
        
        //fit the page to the screen width 
        getSettings().setLoadWithOverviewMode(true); 
        // Images from the network stay blocked until a caller calls setBlockNetworkImage(false);
        // BaseWebFragment does this in onPageFinished.
        getSettings().setUseWideViewPort(true); 
        
        //light touch mode 
        getSettings().setLightTouchEnabled(true); 
    } 
    
    // Get text 
    public String getText() { 
        // Never returns null. text is not assigned anywhere in this class, so this returns ""
        // unless something outside sets it.
        if (text == null) { 
            return ""; 
        } 
        return text; 
    } 
    
    // Can scroll horizontally checks if the webview can scroll horizontally in a particular direction. 
    // negative direction for left, otherwise right 
    public boolean canScrollHor(int direction) { 
        final int offset = computeHorizontalScrollOffset(); 
        // The farthest the view can scroll. For example, 1000 px of content in a 400 px view gives
        // a range of 600, so scrolling right is allowed while offset is below 599. A range of 0
        // means the content fits and cannot scroll.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent(); 
        if (range == 0) return false; 
        if (direction < 0) { 
            return offset > 0; 
        } else { 
            return offset < range - 1; 
        } 
    } 
    
    //set the ZoomDensity scalable
    public void fitScreen(){
    	DisplayMetrics metrics = getResources().getDisplayMetrics();  
		int mDensity = metrics.densityDpi;  
        // Densities other than low, medium and high keep MEDIUM, so an xhdpi screen gets MEDIUM.
        // This only applies when fitScreen is called.
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;  
		switch (mDensity) {  
		  case DisplayMetrics.DENSITY_LOW:  
            zoomDensity = ZoomDensity.CLOSE;  
            break;  
        case DisplayMetrics.DENSITY_MEDIUM:  
            zoomDensity = ZoomDensity.MEDIUM;  
            break;  
        case DisplayMetrics.DENSITY_HIGH:  
            zoomDensity = ZoomDensity.FAR;  
            break;  
        }  
		getSettings().setDefaultZoom(zoomDensity);  
    }
}
