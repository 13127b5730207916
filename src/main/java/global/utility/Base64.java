/*
 * Wraps android.util.Base64: encoding yields a single line without breaks, and malformed input to
 * decode throws IllegalArgumentException.
 */
package global.utility;

/**
 * Standard Base64 (with padding) for the byte buffers that go to and from Unity.
 */
public class Base64
{
	public static String encode(byte[] bytes)
	{
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text)
	{
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
