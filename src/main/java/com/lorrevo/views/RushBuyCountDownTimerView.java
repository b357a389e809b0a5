/*
 * Shows a days, hours, minutes, seconds and tenths countdown as nine single-digit TextViews and
 * ticks it down on the UI thread. setTime splits the values into digits and writes them to the
 * views. From then on the view texts are the counter state, because each tick parses and rewrites
 * them. start schedules a Timer that posts an empty message every 100 ms, and the handler calls
 * countDown; stop cancels the Timer. countDown decrements the tenths digit and moves to the next
 * higher digit only while a digit borrows, and when every digit has borrowed it resets to zero,
 * shows a toast and stops.
 */
package com.lorrevo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 由多个个位数TextView组成的倒计时器
 * 
 * 原理：在setTime方法处传入天、时、分、秒、毫秒，TimerTasks每隔100毫秒执行一次将毫秒数值减1，位若小于0，则进位
 * 采用hander机制以保证运行在主线程可以改变UI
 * 
 */
@SuppressLint("HandlerLeak") public class RushBuyCountDownTimerView extends LinearLayout {
	/**
	 * Kept for the toast shown when the countdown reaches zero.
	 */
	private Context context;
	//里面9个TextView的成员变量
	private TextView tv_day_decade, tv_day_unit, tv_hour_decade, tv_hour_unit, tv_min_decade, tv_min_unit, tv_sec_decade, tv_sec_unit, tv_ssec;
	//每个TextView里显示的值
	private int day_decade, day_unit, hour_decade, hour_unit, min_decade, min_unit, sec_decade, sec_unit, ssec;
	//自定义handler用于发送消息通知UI变化
	private Handler handler = new Handler() {
		// The Handler binds to the thread that constructs the view, normally the main thread, so
		// countDown can touch the TextViews even though the Timer fires on its own thread.
		public void handleMessage(android.os.Message msg) {
			// Example at 00:00:10.0: tenths 0 wraps to 9 and borrows, the seconds unit 0 wraps to
			// 9 and borrows, and the seconds tens 1 becomes 0 without borrowing, so the && chain
			// stops and 00:00:09.9 is shown.
			countDown();
		}
	};
	private Timer timer;
	
	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		//初始化所需视图
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this LinearLayout, so the lookups
		// below find the digit views inside it.
		View view = inflater.inflate(R.layout.view_countdowntimers, this);
		//绑定TextView
		tv_day_decade = (TextView) view.findViewById(R.id.tv_day_decade);
		tv_day_unit = (TextView) view.findViewById(R.id.tv_day_unit);
		tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
		tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
		tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
		tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
		tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
		tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
		tv_ssec = (TextView) view.findViewById(R.id.tv_ssec);
	}

	//开始倒计时
	public void start() {
		// The null check stops repeated start calls from scheduling a second timer that would
		// double the tick rate; stop nulls the field so start can run again.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0, 100);
		}
	}

	//停止倒计时
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	//初始化时间显示，必须先使用此方法，否则倒计时器无时间显示
	public void setTime(int day, int hour, int min, int sec, int msec) {
		// Only hour, minute and second are range-checked; day and msec pass through as given.
		if (hour >= 24 || min >= 60 || sec >= 60 || hour < 0 || min < 0 || sec < 0) {
			throw new RuntimeException("Time format is error,please check out your code");
		}
		//计算九个TextView各自显示的数值
		this.day_decade = day / 10;
		this.day_unit = day -  this.day_decade*10;
		this.hour_decade = hour / 10;
		this.hour_unit = hour - this.hour_decade*10;
		this.min_decade = min / 10;
		this.min_unit = min - this.min_decade*10;
		this.sec_decade = sec / 10;
		this.sec_unit = sec - this.sec_decade*10;
		this.ssec = msec / 100;
		//设置对应的TextView内容
		this.tv_ssec.setText(this.ssec + "");
		this.tv_day_decade.setText(this.day_decade + "");
		this.tv_day_unit.setText(this.day_unit + "");
		this.tv_hour_decade.setText(this.hour_decade + "");
		this.tv_hour_unit.setText(this.hour_unit + "");
		this.tv_min_decade.setText(this.min_decade + "");
		this.tv_min_unit.setText(this.min_unit + "");
		this.tv_sec_decade.setText(this.sec_decade + "");
		this.tv_sec_unit.setText(this.sec_unit + "");
	}

	//各个TextView对应的数值依次减一，减到小于0即向高位借位，并把本位置为该位的最大值
	private void countDown() {
		//如果都为0则显示时间到
		if (isCarry4Unit(tv_ssec) && isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade) && isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade) && isCarry4Units(tv_hour_unit)
				&& isCarrydayDecade(tv_hour_decade) && isCarry4Unit(tv_day_unit) && isCarry4Decade(tv_day_decade)) {
			// Reached only when every digit borrowed, meaning the display was all zeros before
			// this tick. The digits were just wrapped to 9, 5, 3 or 2, so they are rewritten as
			// zeros before the timer stops.
			setTime(0, 0, 0, 0, 0);
			ToastUtil.show(context, "时间到了");
			stop();
		}
	}
	/**
	 * Hour units digit: on a borrow it wraps to 3 when the hour tens text is "0" and to 9
	 * otherwise. It reads the tens digit before countDown decrements it, so 00 becomes 23 and 10
	 * becomes 09.
	 */
	private boolean isCarry4Units(TextView tv){
		boolean isCarry = false;
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			isCarry = true;
			// 小时个位：十位为0时借位后是23时，否则是x9时
			time = "0".equals(tv_hour_decade.getText().toString()) ? 3 : 9;
			tv.setText(time + "");
		} else {
			tv.setText(time + "");
		}
		return isCarry;
	}
	//十位
	private boolean isCarry4Decade(TextView tv) {
		// Tens digit for seconds, minutes and days: below 0 it wraps to 5 and reports a borrow.
		boolean isCarry = false;
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			isCarry = true;
			time = 5;
			tv.setText(time + "");
		} else {
			tv.setText(time + "");
		}
		return isCarry;
	}

	// 个位
	private boolean isCarry4Unit(TextView tv) {
		// Units digit for tenths, seconds, minutes and days: below 0 it wraps to 9 and reports a
		// borrow.
		boolean isCarry = false;
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			isCarry = true;
			time = 9;
			tv.setText(time + "");
		} else {
			tv.setText(time + "");
		}
		return isCarry;
	}
	
	/**
	 * Hour tens digit: below 0 it wraps to 2, which together with the hour units rule turns 00
	 * into 23.
	 */
	private boolean isCarrydayDecade(TextView tv) {
		boolean isCarry = false;
		int time = Integer.valueOf(tv.getText().toString());
		time--;
		if (time < 0) {
			isCarry = true;
			time = 2;
			tv.setText(time + "");
		} else {
			tv.setText(time + "");
		}
		return isCarry;
	}
}
