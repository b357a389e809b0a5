/*
 * Handles JPush broadcasts. Custom messages are only printed. A received notification whose extra
 * JSON has "type" 1, 2 or 3 is re-sent inside the app as a local "redpoint" broadcast carrying
 * that type. An opened notification starts VipAreaWebActivity for type "2" with its "typeValue"
 * URL, and HomeActivity for any other non-empty type. isAppOnForeground reports whether the app's
 * own process is running in the foreground.
 */
package com.lorrevo.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MyReceiver";
	/**
	 * Static, so it keeps the last opened notification type across receiver instances while the
	 * process lives.
	 */
	private static String bookId = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Registration ID broadcasts are accepted but do nothing.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
					
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
			
			//收到通知，读取里面的自定义信息
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA); //收到消息
			
			if(extra!=null){
				try {
					JSONObject json = new JSONObject(extra);
					// optString returns "" for a missing key, so a notification without "type"
					// sends no broadcast.
					String type = json.optString("type");
					
					if(type.equals("1")||type.equals("2")||type.equals("3")){
						
						// LocalBroadcastManager delivers this only to receivers registered inside
						// this app.
						Intent jpushIntent = new Intent("redpoint");
						jpushIntent.putExtra("type", type);
						LocalBroadcastManager broadcastMng =  LocalBroadcastManager.getInstance(context);
						broadcastMng.sendBroadcast(jpushIntent);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA); //打开自定义通知
			if (extra == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(extra);
				final String type = json.optString("type");
				final String url = json.optString("typeValue"); //url地址
				if(type != null && !"".equals(type)){
					if(type.equals("2")){
						Intent i = new Intent(context,VipAreaWebActivity.class);
						// A type "2" notification without a URL opens nothing.
						if(url != null && !"".equals(url)){
							i.putExtra("UrlStr", url);
							i.putExtra("titleName","新品促销");
							// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
							// receiver's Context, which is not an Activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 不加这个无法打开
							context.startActivity(i);
						}
					}else{
						// Any other non-empty type, e.g. "5", opens HomeActivity with bookId "5",
						// the url if present, and TAG "JPUSH".
						Intent i = new Intent(context,HomeActivity.class);
						if(type != null && !"".equals(type)){
							bookId = type;
							i.putExtra("bookId", bookId);
						}
						if(url != null && !"".equals(url)){
							i.putExtra("url", url);
						}
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 不加这个无法打开
						i.putExtra("TAG", "JPUSH");
						
						context.startActivity(i);
						
					}
				}
					
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				
		} else {
			// Every action not matched above is only logged.
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	  /** 
     *  判断app是否在前台运行 
     */  
    public boolean isAppOnForeground(Context context){  
        // Returns a list of application processes that are running on the device  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = context.getPackageName();  
        List<ActivityManager.RunningAppProcessInfo> appProcesses =  
        activityManager.getRunningAppProcesses();  
        // A null process list counts as not in the foreground.
        if (appProcesses == null)  
            return false;  
        // A match needs both the process name equal to the package name and IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if(appProcess.processName.equals(packageName)&&appProcess.importance ==  
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){  
                return true;  
            }  
        }  
        return false;  
    } 
}
