/*
 * A request's parameters are parsed here first. A parse failure is answered as an error at once,
 * and the dispatcher never sees that request. Otherwise the dispatcher holds the callback and
 * decides when to answer, and either answer is wrapped with the request id and sent to the Unity
 * object and method named in the request.
 */
package com.my.evolution;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The entry for Unity's requests. Each request is handed to the dispatcher, and its answer goes
 * back to Unity's object and method as {"id": requestId, "result": {...}} or
 * {"id": requestId, "error": "message"}.
 */
public class UnityRequestsStub
{
	private static final String			TAG = "UnityRequestsStub";

	private RequestDispatcher			mDispatcher;

	public UnityRequestsStub(RequestDispatcher dispatcher)
	{
		mDispatcher = dispatcher;
	}

	public void request(final int requestId, String method, String paramsJson, final String unityObject, final String unityMethod)
	{
		Log.i(TAG, "request " + requestId + ": " + method + ", params: " + paramsJson);

		ResponseCallback			result = new ResponseCallback()
		{
			public void onSuccess(JSONObject data)
			{
				answer(requestId, "result", data, unityObject, unityMethod);
			}

			public void onError(Exception ex)
			{
				// A null exception message is sent as the text "null", since String.valueOf turns
				// the null reference into that string.
				answer(requestId, "error", String.valueOf(ex.getMessage()), unityObject, unityMethod);
			}
		};
		JSONObject					params;

		try
		{
			params = new JSONObject(paramsJson);
		}
		catch (JSONException ex)
		{
			result.onError(ex);
			return;
		}
		mDispatcher.invoke(method, params, result);
	}

	private void answer(int requestId, String key, Object value, String unityObject, String unityMethod)
	{
		JSONObject					response = new JSONObject();

		try
		{
			response.put("id", requestId);
			// If value is null, org.json's put removes the key instead of storing it, so the reply
			// holds only the id.
			response.put(key, value);
		}
		catch (JSONException ex)
		{
			// A reply that cannot be built is only logged, so Unity never hears back for that
			// request id.
			Log.e(TAG, "answer " + requestId + ": " + ex);
			return;
		}
		UnityPlayer.UnitySendMessage(unityObject, unityMethod, response.toString());
	}
}
