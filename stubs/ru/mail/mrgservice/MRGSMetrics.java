/*
 * Stand-in for MRGS's MRGSMetrics (the MRGS SDK, not available here): logs each metric.
 */
package ru.mail.mrgservice;

public class MRGSMetrics
{
	public static void addMetric(int metricId, int value, int level, int objectId)
	{
		MRGSLog.vp("metric " + metricId + ": value " + value + ", level " + level + ", object " + objectId);
	}
}
