/*
 * Tests the shared request layer. A request to a path the test server doesn't serve must show the
 * general error toast, close the progress dialog opened through `ScheduleUtils`, and reach the
 * caller's error listener and not its success listener. A refusal whose JSON body has an `error`
 * field must have that field's text as its message.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.bm.yz.bean.BaseData;
import com.bm.yz.constant.Urls;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.http.VolleyErrorHelper;
import com.bm.yz.utils.ScheduleUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class RequestsTest extends AppHarness {

	@Test
	public void failedRequestShowsErrorClosesDialogAndCallsErrorListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An array is used so the anonymous listener can record the error in a local that is
		// final.
		final VolleyError[] error = new VolleyError[1];
		// Opens the progress dialog that the failed request is expected to close.
		ScheduleUtils.getInstance().initDialog(activity, "正在提交...");
		new HttpVolleyRequest<BaseData>(activity).HttpVolleyRequestPost(Urls.HOST + "no/such", new HashMap<String, String>(), BaseData.class, null,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						throw new AssertionError("no reply expected");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						error[0] = e;
					}
				});
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				return error[0] != null;
			}
		}));
		// By the time the listener has run, the general error toast has been shown and the dialog
		// is no longer showing.
		assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefusalWithAnErrorFieldShowsTheServersMessage() {
		// A 422 response whose body is `{"error": ...}`; the helper returns that text as it
		// stands.
		NetworkResponse response = new NetworkResponse(422, "{\"error\":\"手机号已注册\"}".getBytes(), new HashMap<String, String>(), false);
		assertEquals("手机号已注册", VolleyErrorHelper.getMessage(new ServerError(response), RuntimeEnvironment.getApplication()));
	}
}
