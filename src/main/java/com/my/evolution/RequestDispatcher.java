/*
 * Implementations run the named method with the parsed parameters and must answer through result.
 */
package com.my.evolution;

import org.json.JSONObject;

/**
 * Carries out one request from Unity and answers it once through the callback.
 */
public interface RequestDispatcher
{
	void invoke(String method, JSONObject params, ResponseCallback result);
}
