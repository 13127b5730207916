package com.my.evolution;

/**
 * Callback that gets a single boolean result through onCompleted.
 */
public interface LoggedInCallback
{
	void onCompleted(boolean loggedIn);
}
