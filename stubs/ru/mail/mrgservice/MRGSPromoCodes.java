/*
 * Stand-in for MRGS's MRGSPromoCodes (the MRGS SDK, not available here): only the delegate type.
 */
package ru.mail.mrgservice;

public class MRGSPromoCodes
{
	public interface MRGSPromoCodesDelegate
	{
		void createPromoCodeSuccessful(MRGSMap promo);
		void promoCodeFailed(String errorMessage);
		void getAllPromoCodesSuccessful(MRGSList codes);
	}
}
