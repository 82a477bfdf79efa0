// Stand-in for the Easemob chat SDK, written for this app: opens a downloaded file with an app that views
// its type.
package com.easemob.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class FileUtils {

	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String type = null;
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
