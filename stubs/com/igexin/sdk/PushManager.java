// Stand-in for the Getui push SDK: it logs what it is told.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager
{
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance()
	{
		return instance;
	}

	public void initialize(Context context)
	{
		Log.i("PushManager", "initialize " + context.getPackageName());
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid)
	{
		Log.i("PushManager", "feedback " + taskid + " " + messageid + " " + actionid);
		return true;
	}
}
