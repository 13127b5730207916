/*
 * Stand-in for Google Play services' Drive entry point (the library is not served): the API and
 * scopes a client is built with, and the DriveApi.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive
{
	public static final Api			API = new Api("Drive.API");
	public static final Scope		SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final Scope		SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
	public static final DriveApi	DriveApi = new DriveApi();
}
