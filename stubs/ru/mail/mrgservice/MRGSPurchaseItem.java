/*
 * Stand-in for MRGS's MRGSPurchaseItem (the MRGS SDK, not available here): a store product or
 * purchase; its dictionary is what the store tells of it, and its JSON form.
 */
package ru.mail.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MRGSPurchaseItem
{
	public String sku;
	public String price;
	public HashMap<String, Object> dictionary = new HashMap<String, Object>();

	public MRGSPurchaseItem(String sku, String price, String currencyCode, int amountMicros)
	{
		this.sku = sku;
		this.price = price;
		dictionary.put("productId", sku);
		dictionary.put("price", price);
		dictionary.put("price_currency_code", currencyCode);
		dictionary.put("price_amount_micros", amountMicros);
	}

	public JSONObject toJSON()
	{
		return new JSONObject(dictionary);
	}

	public static MRGSPurchaseItem fromJSON(JSONObject json) throws JSONException
	{
		return new MRGSPurchaseItem(json.getString("productId"), json.optString("price"),
				json.optString("price_currency_code"), json.optInt("price_amount_micros"));
	}
}
