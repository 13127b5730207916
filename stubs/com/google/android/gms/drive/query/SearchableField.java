/*
 * Stand-in for Google Play services' SearchableField (the library is not served): the metadata
 * fields a query can test.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;

public class SearchableField
{
	public static final Function<Metadata, String>	TITLE = Metadata::getTitle;
}
