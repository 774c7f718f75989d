/*
 * Scripts a game session under Robolectric. It sets up a stub billing service that prices sword at
 * $0.99 and shield at $1.99, then runs MainActivity's shop calls and one purchase-screen round
 * trip, and ends with a push broadcast and a tap on its notification. MainActivityTest reuses
 * these static helpers. start must run first, and tap takes the notification that push returned.
 */
package com.nornelio.worldofblade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	static BillingService play()
	{
		BillingService play = new BillingService(RuntimeEnvironment.getApplication());
		play.catalogue.put("sword", "$0.99");
		play.catalogue.put("shield", "$1.99");
		return play;
	}

	/**
	 * Clears the static listener list, which outlives each test. A non-null play is registered
	 * before setup so that a bind to com.android.vending/Billing reaches it.
	 */
	static ActivityController<MainActivity> start(BillingService play)
	{
		ListenerManager.notificationListener.clear();
		if ( play != null )
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), play);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Runs PurchaseActivity on the intent the game last started for result, then passes its result
	 * code and intent back under the same request code.
	 */
	static void runPurchaseScreen(MainActivity game)
	{
		ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).setup().get();
		shadowOf(game).callOnActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * The subtype is spliced into the JSON unescaped, so it must not contain quotes. Idling the
	 * main looper delivers the broadcast, and the result is the notification posted under id 110,
	 * or null if there is none.
	 */
	static Notification push(String subtype)
	{
		Context app = RuntimeEnvironment.getApplication();
		String payload = "{\"title\":\"New season\",\"content\":\"Log in\",\"url\":\"https://example.com/n\",\"subtype\":\"" + subtype + "\"}";
		app.sendBroadcast(new Intent("com.igexin.sdk.action.MESSAGE").putExtra("taskid", "t1").putExtra("messageid", "m1")
			.putExtra("payload", payload.getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
	}

	static Intent tap(Notification shown)
	{
		// ClickReceiver runs on the intent saved in the notification's PendingIntent. The result
		// is the activity it started, or null if it started none.
		Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
		return shadowOf(Robolectric.buildActivity(ClickReceiver.class, intent).setup().get()).getNextStartedActivity();
	}

	@Test
	public void runGame()
	{
		ShadowLog.stream = System.out;
		MainActivity game = start(play()).get();
		game.setCallBackLog("Console", "OnLog");
		game.getPurchaseItems("Shop", "OnItems", "sword,shield");
		game.PurchaseItem("Shop", "OnBuy", "sword");
		runPurchaseScreen(game);
		game.RestoreItem("Shop", "OnRestore");
		Notification shown = push("news");
		System.out.println("Notification 110: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());
		System.out.println("Opened: " + tap(shown).getData());
	}
}
