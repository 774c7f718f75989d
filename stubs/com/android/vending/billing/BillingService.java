// Stand-in for Google Play's billing service: it owns nothing until a test calls own().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub
{
	public final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private final ArrayList<String> owned = new ArrayList<String>();
	private final Context context;

	public BillingService(Context context)
	{
		this.context = context;
	}

	public void own(String sku)
	{
		owned.add(sku);
	}

	private static Bundle answer()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for ( String sku : skusBundle.getStringArrayList("ITEM_ID_LIST") )
			if ( catalogue.containsKey(sku) )
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":" + JSONObject.quote(catalogue.get(sku)) + "}");
		Bundle bundle = answer();
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = answer();
		// The sku and payload are ignored here; Play's buy intent opens a purchase of the
		// requested sku.
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(context, PurchaseActivity.class), 0));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		for ( String sku : owned )
			data.add("{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseState\":0}");
		Bundle bundle = answer();
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		// Signatures are empty strings here, whereas Play returns a signature for each purchase.
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(owned.size(), "")));
		return bundle;
	}
}
