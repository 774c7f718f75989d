/*
 * Handles a tapped push notification: it opens the url extra in a viewer when one is present,
 * reports action 90003 to the push SDK with the task and message ids, then closes itself.
 */
package com.abc.abc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

public class ClickReceiver extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if ( !TextUtils.isEmpty(url) )
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		PushManager.getInstance().sendFeedbackMessage(this, intent.getStringExtra("getTaskid"), intent.getStringExtra("getMessageid"), 90003);
		finish();
	}
}
