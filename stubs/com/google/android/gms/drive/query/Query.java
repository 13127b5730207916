/*
 * Stand-in for Google Play services' Query (the library is not served): matches the files that
 * pass all its filters.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Query
{
	private final List<Predicate<Metadata>>	mFilters;

	private Query(List<Predicate<Metadata>> filters)
	{
		mFilters = filters;
	}

	public boolean matches(Metadata meta)
	{
		for (Predicate<Metadata> filter : mFilters)
		{
			if (!filter.test(meta))
			{
				return false;
			}
		}
		return true;
	}

	public static class Builder
	{
		private final List<Predicate<Metadata>>	mFilters = new ArrayList<>();

		public Builder addFilter(Predicate<Metadata> filter)
		{
			mFilters.add(filter);
			return this;
		}

		public Query build()
		{
			return new Query(mFilters);
		}
	}
}
