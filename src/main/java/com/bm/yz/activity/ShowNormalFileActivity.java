/*
 * Downloads the file behind a chat file message taken from the msgbody extra, then opens it. The
 * remote URL is fetched to the message's local path on a worker thread. Each callback posts back
 * to the UI thread to move the progress bar, open the file, or delete the partial file and report
 * the error. The screen finishes after success or error.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.FileMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 接受文件
 */
public class ShowNormalFileActivity extends BaseActivity {

	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		final FileMessageBody messageBody = (FileMessageBody) getIntent()
				.getParcelableExtra("msgbody");

		file = new File(messageBody.getLocalUrl());

		final Map<String, String> maps = new HashMap<String, String>();
		// The share-secret entry is added only when the message has a non-empty secret; otherwise
		// an empty map is passed.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		// The download runs off the main thread, and each callback switches to the UI thread
		// through runOnUiThread before touching views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpFileManager httpFileMgr = new HttpFileManager(
						ShowNormalFileActivity.this, EMChatConfig.getInstance()
								.getStorageUrl());

				httpFileMgr.downloadFile(messageBody.getRemoteUrl(),
						messageBody.getLocalUrl(), maps,
						new CloudOperationCallback() {

							@Override
							public void onSuccess(String result) {
								runOnUiThread(new Runnable() {
									public void run() {
										// 此处处理文件
										FileUtils.openFile(file,
												ShowNormalFileActivity.this);
										finish();
									}
								});

							}

							@Override
							public void onProgress(final int progress) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressBar.setProgress(progress);
									}
								});

							}

							@Override
							public void onError(final String msg) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Removes whatever was written to the local path, so an
										// incomplete file is not left behind.
										if (file != null && file.exists()
												&& file.isFile()) {
											file.delete();
										}
										String failedText = getResources()
												.getString(
														R.string.Failed_to_download_file);
										Toast.makeText(
												ShowNormalFileActivity.this,
												failedText + msg,
												Toast.LENGTH_SHORT).show();
										finish();
									}
								});
							}
						});
			}
		}).start();

	}
}
