/*
 * Base activity that hides the title bar and records each created instance in ActivityHistory,
 * with helpers to finish the others or all.
 */
package com.renrelin.frame.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 所有activity的继承的基类，在oncreate时尽量把代码加到这个模板类，便于统一处理
 */
public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses should call
		// setContentView after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		
		ActivityHistory.add(this);
	}
	
	public void finishOther() {
		ActivityHistory.removeOther(this);
	}
	
	public void finishAll() {
		ActivityHistory.removeAll();
	}
	
}
