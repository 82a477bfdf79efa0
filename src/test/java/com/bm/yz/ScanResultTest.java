package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bm.yz.activity.ScanResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScanResultTest extends AppHarness {

	/** What a scanner sends: the registered action with the scanned text. */
	private static Activity scan(String content) {
		Intent intent = new Intent("com.bm.yz.action.SCAN_RESULT").putExtra("scancontent", content);
		// Resolving the intent through the package manager ties the test to the manifest entry: if
		// the action isn't registered, this resolves nothing and the test fails.
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		return open(ScanResultActivity.class, intent);
	}

	@Test
	public void scannedTextIsShown() {
		Activity activity = scan("圆助 群号 10086");
		TextView text = (TextView) activity.findViewById(R.id.scan_content_tv);
		assertEquals("圆助 群号 10086", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scan_content).getVisibility());
		assertNull(shadowOf((WebView) activity.findViewById(R.id.scan_content)).getLastLoadedUrl());
	}

	@Test
	public void secureAndSchemeLessAddressesAreLoaded() {
		String[] urls = { "https://www.example.com/qr", "https://www.example.com/qr", "www.example.com/qr", "http://www.example.com/qr" };
		for (int i = 0; i < urls.length; i += 2) {
			Activity activity = scan(urls[i]);
			assertEquals(urls[i + 1], shadowOf((WebView) activity.findViewById(R.id.scan_content)).getLastLoadedUrl());
			assertEquals(View.GONE, activity.findViewById(R.id.scan_content_tv).getVisibility());
		}
	}

	@Test
	public void scannedAddressIsLoaded() {
		// An address served by the test server is loaded as it is and made visible.
		String url = server.baseUrl() + "files/qr_user_1.png";
		Activity activity = scan(url);
		WebView web = (WebView) activity.findViewById(R.id.scan_content);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scan_content_tv).getVisibility());
	}
}
