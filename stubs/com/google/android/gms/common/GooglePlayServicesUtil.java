/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (the library is not served). Only the
 * error dialog: a plain AlertDialog naming the error code, closed by its OK button.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil
{
	/**
	 * requestCode is ignored; Play services uses it for the recovery activity it starts.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity)
		.setTitle("Google Play services")
		.setMessage("Could not connect to Google Play services (error " + errorCode + ").")
		.setPositiveButton(android.R.string.ok, null)
		.create();
	}
}
