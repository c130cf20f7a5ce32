/*
 * Stand-in for me.maxmal.http.JsonHttpResponseHandler of the outside "me.maxmal" library (no registry
 * serves it). Callbacks of one AsyncHttpClient request, all called on the main thread in the order
 * onStart, then onSuccess (2xx reply that parses as a JSON object) or onFailure (never with a null
 * Throwable; content is the reply text when there was one), then onFinish. Defaults do nothing.
 */
package me.maxmal.http;

import org.json.JSONObject;

public class JsonHttpResponseHandler {

	public void onStart() {
	}

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
