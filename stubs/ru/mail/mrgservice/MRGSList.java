/*
 * Stand-in for MRGS's MRGSList (the MRGS SDK, not available here): a plain list.
 */
package ru.mail.mrgservice;

import java.util.ArrayList;
import java.util.Collection;

public class MRGSList extends ArrayList<Object>
{
	public MRGSList()
	{
	}

	public MRGSList(Collection<?> items)
	{
		super(items);
	}
}
