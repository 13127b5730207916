/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt). It only shows as a
 * plain view and logs what the activity hands to it; UnitySendMessage logs every message Unity
 * would receive under the tag "Unity", as "<object>.<method>: <data>".
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static final String TAG = "Unity";

	public UnityPlayer(Context context)
	{
		super(context);
		setBackgroundColor(0xFF000000);
		Log.i(TAG, "player view created");
	}

	/**
	 * Only logged here; Unity calls the named method on the game object.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String data)
	{
		Log.i(TAG, gameObject + "." + methodName + ": " + data);
	}

	public void windowFocusChanged(boolean hasFocus)
	{
		Log.i(TAG, "windowFocusChanged: " + hasFocus);
	}
}
