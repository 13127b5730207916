/*
 * Stand-in for Google Play services' DriveEvent (the library is not served).
 */
package com.google.android.gms.drive.events;

public interface DriveEvent
{
	interface Listener<E extends DriveEvent>
	{
		void onEvent(E event);
	}
}
