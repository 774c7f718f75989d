/*
 * Turns a push broadcast into listener calls. The payload bytes are parsed as JSON, and each
 * listener in ListenerManager gets the title, content, url and subtype, plus a PushModel holding
 * the task and message ids.
 */
package com.abc.abc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver
{
	public interface NotificationListener
	{
		void onNotificationReceive(String title, String content, String srcurl, String subtype, PushModel pushModel);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			JSONObject jo = new JSONObject(new String(intent.getByteArrayExtra("payload")));
			PushModel pushModel = new PushModel(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"));
			// optString gives an empty string for a missing field, and a payload that is not a
			// JSON object reaches no listener.
			for ( NotificationListener listener : ListenerManager.notificationListener )
				listener.onNotificationReceive(jo.optString("title"), jo.optString("content"), jo.optString("url"), jo.optString("subtype"), pushModel);
		}
		catch (JSONException e)
		{
			Log.e("PushDemoReceiver", "Bad payload", e);
		}
	}
}
