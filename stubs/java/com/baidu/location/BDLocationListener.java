package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives location fixes.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
