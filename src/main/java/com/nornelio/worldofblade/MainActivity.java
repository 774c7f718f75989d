/*
 * Hosts the Unity player and bridges Unity scripts to the Play Store billing service and to push
 * notifications. onCreate binds the billing service and registers this activity as a push
 * listener; mService stays null until the asynchronous bind completes. Each billing call from
 * Unity stores a target object and method, and the result goes back to it as a JSON string through
 * UnitySendMessage. PurchaseItem only launches the store screen; its outcome arrives later in
 * onActivityResult and goes to whichever target was stored most recently.
 */
package com.nornelio.worldofblade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;
import com.abc.abc.PushModel;
import com.abc.abc.WindowView;
import com.abc.abc.util.Util;
import com.android.vending.billing.IInAppBillingService;
import com.igexin.sdk.PushManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements PushDemoReceiver.NotificationListener
{
	/**
	 * Request code passed to startIntentSenderForResult and matched in onActivityResult to
	 * recognise purchase results.
	 */
	final int PurchaseCode = 10001;
	IInAppBillingService mService;
	/**
	 * Log target for Unity; while it is null, the Log helpers send nothing.
	 */
	private String callbackLogObject;
	private String callbackLogMethod;
	/**
	 * Reply target shared by RestoreItem, PurchaseItem and onActivityResult; each call overwrites
	 * the previous one.
	 */
	private String callBackObject;
	private String callBackMethod;
	public static WindowView windowView;
    /**
     * Binding is asynchronous, so billing calls made before onServiceConnected find mService null
     * and fall into their catch blocks.
     */
    ServiceConnection mServiceConn = new ServiceConnection() 
    {
        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
        	// Wraps the raw binder in the generated AIDL proxy so billing methods can be called on
        	// it.
        	mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the bind to the store app's package, which provides the billing service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		setView();
		registNotification();
	}
	
	public void setView()
	{
		PushManager.getInstance().initialize(this.getApplicationContext());
		windowView = new WindowView(this);
	}
	
	/**
	 * Builds a tap-to-open notification that carries the URL and push task and message ids to
	 * ClickReceiver.
	 */
	public void showNotification(String title, String content, String srcurl, String subtype, PushModel pushModel){	
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);  
		Intent intent = new Intent(this,ClickReceiver.class);
		intent.putExtra("url", srcurl);
		intent.putExtra("getTaskid", pushModel.getTaskid());
		intent.putExtra("getMessageid", pushModel.getMessageid());
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(pending).setSmallIcon(R.drawable.abc_tab_indicator_mtrl_alpha)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle(title)
		.setContentText(content);
		Notification notification = builder.getNotification();
		// Sets only the default sound, not the default vibration or lights.
		notification.defaults = Notification.DEFAULT_SOUND;

        // Skip the notification when the game center is installed and the push targets its box
        if ( !(Util.checkApkExist(this,"com.m4399.gamecenter") && subtype.equals("box")) ) {
            // Feedback for this task and message is sent only when the notification is actually
            // shown.
            PushManager.getInstance().sendFeedbackMessage(this, pushModel.getTaskid(), pushModel.getMessageid(), 90002);
            // A fixed id of 110 means each new notification replaces the one already shown.
            notificationManager.notify(110, notification);
        }
	}
	
    @Override
	protected void onPause() {
    	super.onPause();
	}
    @Override
	protected void onResume() {
    	super.onResume();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters from the shared listener list so push callbacks stop reaching this destroyed
		// activity.
		ListenerManager.notificationListener.remove(this);
        // Unbinds only when a binder was delivered and not since lost.
        if (mService != null) {
            unbindService(mServiceConn);
        }
	}
	
	/**
	 * Called from Unity to name the object and method that Log output is forwarded to.
	 */
	public void setCallBackLog(String obj, String method)
	{
		callbackLogObject = obj;
		callbackLogMethod = method;
	}
	
	private void registNotification(){
		// The contains check keeps this activity from being added to the listener list twice.
		if ( !ListenerManager.notificationListener.contains(this) )
			ListenerManager.notificationListener.add(this);
	}
	
	/**
	 * Reads the purchases the store reports as owned and sends back their SKUs, e.g. owned gem_100
	 * and sword give {"status":"RESTORE", "restoreItemList":["gem_100","sword"]}. Any exception,
	 * including a null mService, sends RESTORE_FAIL instead.
	 */
	public void RestoreItem(String gameObj, String method)
	{
		callBackObject = gameObj;
		callBackMethod = method;
		
		String message = "";
		try
		{
			/**
			 * string 	code 	Response code 	See Response Codes.
			 *			INAPP_PURCHASE_ITEM_LIST 	string[] 	List of the purchased SKUs. (same index than the three following part)
			 *			INAPP_PURCHASE_DATA_LIST 	string[] 	List of the purchases data in JSON format.
			 *			INAPP_DATA_SIGNATURE_LIST 	string[] 	List of the purchases signatures. (same index than part 3)
			 *			INAPP_CONTINUATION_TOKEN 	string 	Token to feed into the next call. When there are no more results it is null.
			 */
			Bundle bundle = mService.getPurchases(3, getPackageName(), "inapp", null);
			// In the billing API, a response code of 0 means success; any other code sends
			// RESTORE_NOT_RESPONSE.
			int response = bundle.getInt("RESPONSE_CODE");
			if ( response == 0 )
			{
				ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
				message = "{\"status\":\"RESTORE\", \"restoreItemList\":[";
				int len = purchaseDataList.size();
				for ( int i = 0; i < len; i++ )
				{
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					
					message = message + "\"" + sku + "\"";
					
					// Adds a comma after each SKU except the last, so an empty list yields
					// "restoreItemList":[].
					if ( i != (len - 1) )
						message = message + ",";
				}
				message = message + "]}";
			}
			else
				message = "{\"status\":\"RESTORE_NOT_RESPONSE\"}";
		}
		catch (Exception e)
		{
			message = "{\"status\":\"RESTORE_FAIL\"}";
		}
		
		UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, message);

	}

	@Override
	public void onNotificationReceive(String title, String content, String srcurl, String subtype,
			PushModel pushModel) {
		showNotification(title,content,srcurl,subtype, pushModel);			
	}
	/**
	 * Starts the store purchase screen for one SKU, with the payload CallBy:gameObj;method;sku.
	 * The result is delivered to onActivityResult under PurchaseCode. If getting or launching the
	 * buy intent throws, FAIL is sent at once with the exception message.
	 */
	public void PurchaseItem(String gameObj, String method, String sku)
	{
		callBackObject = gameObj;
		callBackMethod = method;
		
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "CallBy:" + gameObj + ";" + method + ";" + sku);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			this.startIntentSenderForResult(pendingIntent.getIntentSender(), 
					PurchaseCode, 
					new Intent(), 
					0, 
					0, 
					0);
		}
		catch (Exception e)
		{
			UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, "{\"status\":\"FAIL\", \"message\":\"" + e.getMessage() + "\"}");
		}
	}
	
	/**
	 * Looks up store details for a comma-separated list of item codes, e.g. "gem_100,gem_500"
	 * becomes two ids. Parts are not trimmed, so a space after a comma stays in the id.
	 */
	public void getPurchaseItems(String gameObjectName, String method, String itemCode)
	{
		Log(itemCode);
		Log.i("WOB", "Items > " + itemCode);
		String[] itemCodeList;
		if ( itemCode.indexOf(",") != -1 )
			itemCodeList = itemCode.split(",");
		else
			itemCodeList = new String[] {itemCode};
		
		ArrayList<String> skuList = new ArrayList<String>();
		for ( String ic : itemCodeList )
			skuList.add(ic);
		
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try
		{
			// Queries the item details for the listed ids using billing API version 3.
			Bundle bundle = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			int response = bundle.getInt("RESPONSE_CODE");
			Log.i("WOB", "Response Code : " + response);
			if ( response == 0 )
			{
				ArrayList<String> responseList = bundle.getStringArrayList("DETAILS_LIST");
				String message = "{\"status\":\"SUCCESS\", \"item\":[";

				int len = responseList.size();
				for ( int i = 0; i < len; i ++ )
				{
					String value = responseList.get(i);
					Log.i("WOB", "Value : " + value);
					// Each DETAILS_LIST entry is a JSON string. A missing productId or price
					// throws a JSONException, and the catch below turns it into a FAIL reply.
					JSONObject object = new JSONObject(value);
					String sku = object.getString("productId");
					String price = object.getString("price");
					
					// Appends one entry per item, e.g. {"code":"gem_100", "price":"$0.99"}.
					message = message + "{\"code\":\"" + sku + "\", \"price\":\"" + price + "\"}";
					
					if ( i != (len - 1) )
						message = message + ",";
				}
				
				message = message +  "]}";
				UnityPlayer.UnitySendMessage(gameObjectName, method, message);
			}
		}
		catch (Exception e)
		{
			UnityPlayer.UnitySendMessage(gameObjectName, method, "{ \"status\":\"FAIL\", \"message\":\"" + e.getMessage() + "\"}");
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	// Forwards the request code to the Unity log target, if one is set.
    	Log(requestCode);

    	if ( requestCode == PurchaseCode ) 
    	{
    		// A cancelled purchase may return no data
    		if ( data == null )
    		{
    			UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, "{ \"status\":\"FAIL\", \"message\":\"Purchase Fail\"}");
    			return;
    		}
    		// Falls back to 0 when the extra is absent.
    		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
    		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    		Log(purchaseData);

    		// The activity result code alone decides success; responseCode and dataSignature are
    		// read but not checked here.
    		if (resultCode == RESULT_OK) 
    		{
				try
				{
					JSONObject jo = new JSONObject(purchaseData);
					String purchaseTime = jo.getString("purchaseTime");
					String packageName = jo.getString("packageName");
					String sku = jo.getString("productId");
					String purchaseState = jo.getString("purchaseState");
					
					// The purchase data is flattened into a reply such as {"status":"SUCCESS",
					// "message":"", "purchasetime":"…","package":"…","code":"gem_100",
					// "state":"0"}.
					String message = "{\"status\":\"SUCCESS\", \"message\":\"\", \"purchasetime\":\"" + purchaseTime + 
							"\",\"package\":\"" + packageName + 
							"\",\"code\":\"" + sku + 
							"\", \"state\":\"" + purchaseState + "\"}";
					
					UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, message);
				}
				catch (JSONException e)
				{
					UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, "{ \"status\":\"FAIL\", \"message\":\"" + e.getMessage() + "\"}");
				}
    		} 
    		else 
    		{
    			UnityPlayer.UnitySendMessage(callBackObject, callBackMethod, "{ \"status\":\"FAIL\", \"message\":\"Purchase Fail\"}");
    		}
    	}
	}
	/**
	 * Turns a number into text so it goes through the same Unity log path.
	 */
	private void Log(int v)
	{
		Log("" + v);
	}
	
	private void Log(String message)
	{
    	// Messages are dropped until setCallBackLog has supplied a target.
    	if ( callbackLogObject != null )
    		UnityPlayer.UnitySendMessage(callbackLogObject, callbackLogMethod, message);
	}
}
