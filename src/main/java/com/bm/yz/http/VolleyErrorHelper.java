/*
 * Maps a Volley error object to a user-facing message taken from the app's string resources.
 * getMessage checks for a timeout first, then server-type errors (ServerError, AuthFailureError),
 * then network-type errors, and otherwise falls back to the general error text. Server errors go
 * through handleServerError, which reads the HTTP status and, for 401, 404 and 422, tries to take
 * an "error" field from a JSON body.
 */
package com.bm.yz.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.yz.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {
    /**
     * Accepts any object, so a non-Volley value simply matches none of the instanceof checks and
     * gets the general error text.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return (context.getResources().getString(R.string.general_network_error));
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return (context.getResources().getString(R.string.general_network_error));
        }
        return (context.getResources().getString(R.string.general_error));
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Only reached for ServerError or AuthFailureError, both VolleyError subclasses, so the cast
     * holds.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            String result;
            // Status 401, 404 and 422 share one path that tries to show the server's own message.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // The body is decoded with the platform default charset and parsed as a
                        // flat string map; for example {"error":"not found"} yields "not found",
                        // while a body that isn't such an object throws and lands in the catch.
                        Map<String, String> res = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {
                        }.getType());
                        // A parsed map without an "error" key, or an empty body that parses to
                        // null, falls back to the general text.
                        if (res != null && res.containsKey("error"))
                            result = res.get("error");
                        else
                            result = context.getResources().getString(R.string.general_error);

                    } catch (Exception e) {
                        e.printStackTrace();
                        result = context.getResources().getString(R.string.general_error);
                    }
                    return result;

                // Any other status, for example 500, gets the network-error text rather than a
                // parsed message.
                default:
                    return context.getResources().getString(R.string.general_network_error);
            }
        } else {

            // With no response there is no status or body to read, so the general text is used.
            return context.getResources().getString(R.string.general_error);
        }
    }

}
