/*
 * UnityRequestsStub turns either call into one message back to Unity.
 */
package com.my.evolution;

import org.json.JSONObject;

public interface ResponseCallback
{
	void onSuccess(JSONObject data);
	void onError(Exception ex);
}
