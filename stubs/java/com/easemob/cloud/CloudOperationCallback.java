// Stand-in for the Easemob chat SDK, written for this app: told how a file download goes.
package com.easemob.cloud;

public interface CloudOperationCallback {

	void onSuccess(String result);

	void onProgress(int progress);

	void onError(String msg);
}
