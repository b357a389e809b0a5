/*
 * Application subclass whose onCreate records the running instance and a static context, starts
 * the map and push SDKs, calls setCertificates on the OkHttpUtils singleton, and configures the
 * global ImageLoader with a disk cache under the app's cache directory. After start-up it holds
 * process-wide state for activities. This includes a lazily created Volley queue with tag-based
 * adding and cancelling, and a session cookie parsed from a header string. The rest are plain
 * getter and setter values. getInstance and getAppContext return null until onCreate has run.
 */
package com.lorrevo.components;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.renrelin.frame.utils.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorrevo.R;
import com.lorrevo.utils.NetUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

/**
 * 自定义Android Application.
 */
public class CustomApplication extends Application {
	// Android Application TAG
	public static final String TAG = "CustomApplication";

	private String url;
	private boolean isExistVersionUpdate = false;
	
	private String titile;
	/**
	 * Read through getDeviceId_2; CustomBaseActivity copies it in its own onCreate, so if
	 * setDeviceId has not run by then, that activity logs the value as the text "null".
	 */
	private String deviceId;
	private String hasRed;
	private String typevalue;
	private boolean firsttime = true;
	private boolean isShare = false;
	private String price;
	/**
	 * Public as well as wrapped by accessors, so direct writes and setAttentionSuccess change the
	 * same flag.
	 */
	public boolean isAttentionSuccess = false;
	
	private boolean isFromFirstPageClick = true;
	public boolean isExistVersionUpdate() {
		return isExistVersionUpdate;
	}

	public void setExistVersionUpdate(boolean isExistVersionUpdate) {
		this.isExistVersionUpdate = isExistVersionUpdate;
	}

	private boolean isfromShakePage = false;
	
	public boolean isAttentionSuccess() {
		return isAttentionSuccess;
	}
	public void setAttentionSuccess(boolean isAttentionSuccess) {
		this.isAttentionSuccess = isAttentionSuccess;
	}

	public boolean isFromFirstPageClick() {
		return isFromFirstPageClick;
	}
	public void setFromFirstPageClick(boolean isFromFirstPageClick) {
		this.isFromFirstPageClick = isFromFirstPageClick;
	}

	public boolean isIsfromShakePage() {
		return isfromShakePage;
	}
	public void setIsfromShakePage(boolean isfromShakePage) {
		this.isfromShakePage = isfromShakePage;
	}
	// Application 是一个单例类
	private static CustomApplication sInstance;

	/**
	 * 网络状态，由NetUtil.getNetworkState取得
	 */
	public static int mNetWorkState;

	/**
	 * Static, so these flags belong to the process rather than to the instance.
	 */
	public static boolean hasLogin = false;
	public static boolean hasRead = true;

	/**
	 * volley 请求队列
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Android Application 启动执行方法，在此初始化单例、地图、推送及图片加载组件
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned before any SDK setup, so getInstance and getAppContext are
		// non-null from here on.
		sInstance = this;
		context = this;
		
        SDKInitializer.initialize(getApplicationContext());  
        JPushInterface.setDebugMode(true); 
        JPushInterface.init(this); 
        OkHttpUtils.getInstance().setCertificates();
		// The cache directory is a "lorrevo" subfolder of the app's internal cache path, and the
		// LruDiskCache below uses it.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), this.getCacheDir().getAbsolutePath() + "/lorrevo");	 
        LogUtil.e("cacheDir缓存的路径", cacheDir.getAbsolutePath());
		// Default display options: the defaultx drawable stands in while loading, for an empty URI
		// and on failure; IN_SAMPLE_INT downscales by an integer factor; results go to disk but
		// not to memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaultx)
				.bitmapConfig(Bitmap.Config.ALPHA_8) // 设置图片的解码类型
				.considerExifParams(true).showImageOnFail(R.drawable.defaultx) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.showImageOnLoading(R.drawable.defaultx) // 设置图片在下载期间显示的图片
				.bitmapConfig(Bitmap.Config.ALPHA_8).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).build();
		// Create global configuration and initialize ImageLoader with this config
		com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getApplicationContext());
		// Three loader threads; with the LIFO order set below, the most recently queued image task
		// runs first.
		builder.threadPoolSize(3);
		builder.threadPriority(3);
		// Bitmaps kept in the memory cache are decoded to at most 480 by 800 pixels.
		builder.memoryCacheExtraOptions(480, 800); // 设置缓存文件的最大宽和高
		builder.diskCacheExtraOptions(480, 800, null);
		builder.defaultDisplayImageOptions(options);
		// 3 * 1024 * 1024 = 3,145,728 bytes, the LRU memory cache limit.
		builder.memoryCache(new LruMemoryCache(3 * 1024 * 1024));
		builder.memoryCacheSize(3 * 1024 * 1024);// 缓存的cache大小
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Keeps only one decoded size per image URI in memory, instead of one entry per requested
		// size.
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.diskCacheFileCount(3000);
		try {
			// Disk cache limited to 1024 * 1024 * 20 = 20,971,520 bytes and 3000 files, named by
			// MD5 of the URI; if construction throws IOException the error is only logged and
			// build() runs without this cache object.
			builder.diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 1024 * 1024 * 20, 3000));
		} catch (IOException e) {
			LogUtil.e(TAG, "diskCache init failed: " + e);
		}
		builder.diskCacheSize(1024 * 1024 * 20); // 缓存到文件的最大数据
		// Connect timeout 5 * 1000 = 5000 ms, read timeout 30 * 1000 = 30000 ms.
		builder.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)); // connectTimeout(5s),readTimeout(30s)超时时间
		// ImageLoader must be initialised once before any display call, so doing it at application
		// start makes it ready before any activity runs.
		ImageLoader.getInstance().init(builder.build()); // Initialize ImageLoader with configuration.
	}

	/**
	 * Starts empty and changes only through setSessionId and clearSessionId.
	 */
	private String mSessionId = "";
	public String getSessionId(){
		return mSessionId;
	}
	/**
	 * Keeps the first ";"-separated part of the last line, and only if it contains JSESSIONID; for
	 * "a=1; Path=/\nJSESSIONID=abc; Path=/" it stores "JSESSIONID=abc". Other input leaves the old
	 * value. A null argument throws NullPointerException at split.
	 */
	public void setSessionId(String mSessionId) {
		String sessionstr[] = mSessionId.split("\n"); 
		if(sessionstr.length >= 1) {
			String jsessionId = sessionstr[sessionstr.length - 1].split(";")[0];
			if(jsessionId.indexOf("JSESSIONID") > -1) {
				this.mSessionId = jsessionId;
			}
		}
	}
	public void clearSessionId(){
		// After this getSessionId returns null rather than "", which is why setErrorAndLog checks
		// for null before splitting.
		mSessionId = null;
	}

	/**
	 * 返回Volley请求队列，首次调用时创建
	 */
	public RequestQueue getRequestQueue() {
		// Created on first use and reused afterwards.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public static synchronized CustomApplication getInstance() {
		return sInstance;
	}

	/**
	 * 将请求添压到请求队列中，并指定TAG信息
	 * 
	 * @param req
	 * @param tag
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * 将请求添压到请求队列中，TAG信息为默认TAG
	 * 
	 * @param req
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		// Always tagged with TAG and, unlike the overload above, not logged.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if no request has ever been queued, since the queue is only created by
		// getRequestQueue.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// mNetWorkState is refreshed only here, so it keeps its last value until initData runs
		// again.
		mNetWorkState = NetUtil.getNetworkState(this);
	}
	
	 public String getHasRed() {
		return hasRed;
	}

	public void setHasRed(String hasRed) {
		this.hasRed = hasRed;
	}

	public String getTypevalue() {
		return typevalue;
	}

	public void setTypevalue(String typevalue) {
		this.typevalue = typevalue;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitile() {
		return titile;
	}

	public void setTitile(String titile) {
		this.titile = titile;
	}

	public boolean isFirsttime() {
			return firsttime;
		}
	
		public void setFirsttime(boolean firsttime) {
			this.firsttime = firsttime;
		}
	
	
	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
    public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Set in onCreate and returned by getAppContext; null before that.
	 */
	private static Context context;

    public static Context getAppContext() {

        return CustomApplication.context;

    }
    private String actId = null;
    public void setActId(String actId)
	{
		this.actId=actId;
	}
	
	public String getActId()
	{
		return actId;
	}
}
