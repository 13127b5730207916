/*
 * Stand-in for MRGS's MRGSBilling (the MRGS SDK, not available here). It answers unpaid: products,
 * payments and the billing name (else "google") come only from a test's own calls. A paid purchase
 * stays unclosed until closePayment; restoreTransaction sends the unclosed ones again.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class MRGSBilling
{
	static MRGSBilling sInstance = new MRGSBilling();
	private String mName = "google";
	private final HashMap<String, MRGSPurchaseItem> mProducts = new HashMap<String, MRGSPurchaseItem>();
	private final HashSet<String> mPaid = new HashSet<String>();
	private final LinkedHashMap<String, MRGSPurchaseItem> mUnclosed = new LinkedHashMap<String, MRGSPurchaseItem>();

	public static MRGSBilling instance()
	{
		return sInstance;
	}

	public static String getBillingName()
	{
		return sInstance.mName;
	}

	// Billing is there when its store app is installed.
	public static boolean isBillingAvailable(Context context)
	{
		return isInstalled(context, getBillingName().equals("samsung") ? MRGSSamsungBilling.IAP_PACKAGE : "com.android.vending");
	}

	static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			return false;
		}
	}

	// Tests only (this and the next two); what they set holds until another app starts MRGS.
	public static void setBillingName(Context app, String name)
	{
		MRGService.own(app);
		sInstance.mName = name;
	}

	public static void addProduct(Context app, MRGSPurchaseItem product)
	{
		MRGService.own(app);
		sInstance.mProducts.put(product.sku, product);
	}

	// The next purchase of the sku is paid.
	public static void setPaid(Context app, String sku)
	{
		MRGService.own(app);
		sInstance.mPaid.add(sku);
	}

	public void getProductsInfo(ArrayList<String> skus)
	{
		ArrayList<MRGSPurchaseItem> products = new ArrayList<MRGSPurchaseItem>();
		for (String sku : skus)
		{
			if (mProducts.containsKey(sku))
			{
				products.add(mProducts.get(sku));
			}
		}
		MRGService.sBilling.loadProductsDidFinished(this, products);
	}

	public void buyItem(String sku)
	{
		MRGSPurchaseItem product = mProducts.get(sku);
		if (product != null && mPaid.remove(sku))
		{
			mUnclosed.put(sku, product);
			complete(product);
		}
		else
		{
			MRGService.sBilling.purchaseFail(this, product, "Purchase of " + sku + " is not paid");
		}
	}

	public void closePayment(MRGSPurchaseItem item)
	{
		MRGSLog.vp((mUnclosed.remove(item.sku) != null ? "payment closed: " : "no payment to close: ") + item.sku);
	}

	public void restoreTransaction()
	{
		for (MRGSPurchaseItem item : new ArrayList<MRGSPurchaseItem>(mUnclosed.values()))
		{
			complete(item);
		}
	}

	private void complete(MRGSPurchaseItem item)
	{
		MRGService.sBilling.purchaseComplete(this, item, (String)item.dictionary.get("price_currency_code"));
	}
}
