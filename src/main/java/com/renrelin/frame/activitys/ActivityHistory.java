/*
 * Keeps a static list of activities in the order they were added and offers lookup by position,
 * removal, and finishing every activity except one instance or class. The list is created on the
 * first add, so calls before that return null, -1 or false, or do nothing. finishActivity finishes
 * matching activities but leaves them in the list.
 */
package com.renrelin.frame.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动的activity的记录类
 */
public class ActivityHistory {

	public static List<Activity> historys = null;

	public static void add(Activity act) {
		if (historys == null) {
			historys = new ArrayList<Activity>();
		}
		historys.add(act);
	}

	public static Activity getActivity(int index) {
		// Positions at or past the end, or any call before the first add, give null.
		if (historys == null || historys.size() <= index) {
			return null;
		}
		return historys.get(index);
	}

	public static int getIndex(Activity act) {
		int retIndex = -1;
		if (historys != null) {
			for (int i = 0; i < historys.size(); i++) {
				// Compares by reference, so the first position holding this exact instance is
				// returned.
				if (historys.get(i) == act) {
					retIndex = i;
					break;
				}
			}
		}

		return retIndex;
	}

	public static boolean remove(int index) {
		boolean ret = false;
		if (historys == null || historys.size() <= index) {

		} else {
			historys.remove(index);
			ret = true;
		}
		return ret;
	}

	public static boolean remove(Activity act) {

		boolean ret = false;
		if (historys == null) {
		} else {
			ret = historys.remove(act);
		}

		return ret;
	}

	public static void removeOther(Activity act) {
		int resetIndex = 0;
		if (historys != null) {
			int len = historys.size();
			// The loop runs once per original entry, and resetIndex only moves past kept
			// activities, so each removal shifts the next entry into the same slot. For [A,B,C]
			// keeping B, A is removed, B is kept and resetIndex becomes 1, then C is removed,
			// leaving [B].
			for (int i = 0; i < len; i++) {
				Activity ac = historys.get(resetIndex);
				if (ac == act) {
					resetIndex++;
				} else {
					ac.finish();
					historys.remove(resetIndex);
				}
			}
		}
	}

	public static void removeOther(Class<?> cls) {
		int resetIndex = 0;
		if (historys != null) {
			int len = historys.size();
			for (int i = 0; i < len; i++) {
				Activity ac = historys.get(resetIndex);
				if (ac.getClass() == cls) {
					resetIndex++;
				} else {
					ac.finish();
					historys.remove(resetIndex);
				}
			}
		}
	}

	public static void removeAll() {
		if (historys != null) {
			int len = historys.size();
			for (int i = 0; i < len; i++) {
				// Each step takes the head, so after len steps the list is empty but still
				// allocated.
				Activity act = historys.remove(0);
				act.finish();
			}
		}
	}

	public static void finishActivity(Class<?>... clses) {

		if (historys != null && historys.size() > 0) {
			for (Activity act : historys) {
				if (clses != null && clses.length > 0) {
					for (Class<?> cls : clses) {
						if (cls == act.getClass()) {
							act.finish();
						}
					}
				}
			}
		}

	}

	public boolean checkCurrentActivity(Context packname, String cmpName) {
		return isTopActivy(packname, cmpName);
	}

	public boolean isTopActivy(Context context, String cmdName) {
		String cmpNameTemp = null;
		ActivityManager manager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (null != runningTaskInfos) {
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).getClassName()
					.toString();
			Log.e("cmpname", "cmpname:" + cmdName);
		}
		if (null == cmpNameTemp)
			return false;
		return cmpNameTemp.equals(cmdName);
	}

}
