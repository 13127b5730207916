/*
 * Stand-in for Google Play services' Filters (the library is not served): a field equal to, or
 * containing, a value.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;
import java.util.function.Predicate;

public class Filters
{
	public static Predicate<Metadata> eq(final Function<Metadata, String> field, final String value)
	{
		return meta -> value.equals(field.apply(meta));
	}

	public static Predicate<Metadata> contains(final Function<Metadata, String> field, final String value)
	{
		return meta -> field.apply(meta).contains(value);
	}
}
