/*
 * Pairs a method name with a data string in public fields, both set by the constructor.
 */
package com.my.evolution;

/**
 * A message for Unity, queued until Unity names its callback object.
 */
public class CallbackData
{
	public String MethodName;
	public String Data;

	public CallbackData(String methodName, String data)
	{
		MethodName = methodName;
		Data = data;
	}
}
