/*
 * Stand-in for MRGS's MRGSBillingDelegate (the MRGS SDK, not available here): what billing answers.
 */
package ru.mail.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate
{
	void loadProductsDidFinished(MRGSBilling bilings, ArrayList<MRGSPurchaseItem> productsList);
	void purchaseComplete(MRGSBilling bilings, MRGSPurchaseItem item, String currency);
	void purchaseFail(MRGSBilling bilings, MRGSPurchaseItem item, String errorMsg);
}
