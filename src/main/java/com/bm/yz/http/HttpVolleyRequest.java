/*
 * Sends a form-encoded POST through the shared Volley queue and turns the JSON reply into a
 * BaseData, parsing the items of data.list as a given element type. Transport and parse failures
 * dismiss the progress dialog, show a toast and reach the optional error listener. Replies whose
 * status is not "0" are also failures; they go to the registered OnResposeListener, or to a toast
 * when none is set. Only successful replies reach the success listener.
 */
package com.bm.yz.http;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.yz.bean.BaseData;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单POST请求，返回结果解析为 BaseData
 */
public class HttpVolleyRequest<T> {

	private Context context;
	/**
	 * Optional; when set, it replaces the toast for server-side failures and is told when data is
	 * null.
	 */
	private OnResposeListener onResposeListener;

	public HttpVolleyRequest(Context context) {
		this.context = context;
	}

	public interface OnResposeListener {
		/** 服务器返回失败 */
		void OnFailData(String error);

		/** 服务器返回空数据 */
		void OnEmptyData();
	}

	public void setOnResposeListener(OnResposeListener onResposeListener) {
		this.onResposeListener = onResposeListener;
	}

	/**
	 * @param elementClass
	 *            data.list 中元素的类型
	 */
	public void HttpVolleyRequestPost(String url, final Map<String, String> params, final Class<T> clazz, final Class<?> elementClass,
			final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		Logger.e("HttpVolleyRequest", url + " " + params);
		Request<T> request = new Request<T>(Request.Method.POST, url, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ScheduleUtils.getInstance().dismiss();
				Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is decoded as UTF-8, whatever charset the response headers name.
					String json = new String(response.data, StandardCharsets.UTF_8);
					Logger.e("HttpVolleyRequest", json);
					return Response.success(parse(json, clazz, elementClass), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					// Any exception from parse, such as a JSON syntax error or a failed cast,
					// becomes a ParseError, which Volley routes to the error listener above.
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(T response) {
				// Because of this cast, T must be BaseData or a subclass.
				BaseData data = (BaseData) response;
				if (!"0".equals(data.status)) {
					ScheduleUtils.getInstance().dismiss();
					if (onResposeListener != null) {
						onResposeListener.OnFailData(data.msg);
					} else {
						Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show();
					}
					if (errorListener != null) {
						errorListener.onErrorResponse(new VolleyError(data.msg));
					}
					return;
				}
				// An empty data field is reported here, but the response is still passed to the
				// listener afterwards.
				if (data.data == null && onResposeListener != null) {
					onResposeListener.OnEmptyData();
				}
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		};
		// A 15-second timeout and zero retries, so Volley never sends the POST a second time.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		RequestManager.addRequest(request, context);
	}

	/** 解析返回结果，data.list 的元素按 elementClass 解析 */
	@SuppressWarnings("unchecked")
	static <T> T parse(String json, Class<T> clazz, Class<?> elementClass) {
		Gson gson = new Gson();
		// Parsed once into a tree, so the same tree feeds both the whole-object mapping and the
		// list pass below.
		JsonObject root = JsonParser.parseString(json).getAsJsonObject();
		T result = gson.fromJson(root, clazz);
		JsonElement data = root.get("data");
		// Gson cannot know the element type of list, so when data.list is a JSON array, each
		// element is mapped with elementClass and the resulting list replaces Gson's own; without
		// elementClass, the field keeps Gson's mapping.
		if (elementClass != null && data != null && data.isJsonObject() && data.getAsJsonObject().get("list") instanceof JsonArray) {
			List list = new ArrayList();
			for (JsonElement element : data.getAsJsonObject().getAsJsonArray("list")) {
				list.add(gson.fromJson(element, elementClass));
			}
			((BaseData) result).data.list = list;
		}
		return result;
	}
}
