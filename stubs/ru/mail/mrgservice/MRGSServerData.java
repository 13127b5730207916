/*
 * Stand-in for MRGS's MRGSServerData (the MRGS SDK, not available here): hands data the server
 * sends (only a test's own receive call) to the delegate; the bonus informer code is logged.
 */
package ru.mail.mrgservice;

public class MRGSServerData
{
	public interface MRGSServerDataDelegate
	{
		void loadServerDataDidFinished(MRGSMap serverData);
		void loadPromoBannersDidFinished(MRGSMap promoBanners);
	}

	private static final MRGSServerData sInstance = new MRGSServerData();

	public static MRGSServerData instance()
	{
		return sInstance;
	}

	// Tests only: the server sends data.
	public void receive(MRGSMap data)
	{
		MRGService.sServerData.loadServerDataDidFinished(data);
	}

	public void bonusInformer(String code)
	{
		MRGSLog.vp("bonusInformer: " + code);
	}
}
