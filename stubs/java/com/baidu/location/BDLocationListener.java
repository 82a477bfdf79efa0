// Stand-in for the Baidu location SDK, written for this app: told each report of LocationClient (null: no position).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
