/*
 * Robolectric tests of MainActivity's replies, which the stub UnityPlayer logs under tag Unity as
 * "object.method message", and of the feedback codes the stub PushManager logs. Each test calls
 * start first so the static listener list begins empty, and last reads the newest matching log
 * line.
 */
package com.nornelio.worldofblade;

import static com.nornelio.worldofblade.GameExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.abc.abc.ListenerManager;
import com.android.vending.billing.BillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Walks the tag's log in order and keeps the text after the prefix from the latest line that
	 * starts with it, so a later answer overrides an earlier one. It gives null when no line
	 * matches.
	 */
	private static String last(String tag, String prefix)
	{
		String message = null;
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag) )
			if ( item.msg.startsWith(prefix) )
				message = item.msg.substring(prefix.length());
		return message;
	}

	@Test
	public void startBindsPlayThatAnswersPricesAndDestroyUnbinds()
	{
		ActivityController<MainActivity> controller = start(play());
		controller.get().setCallBackLog("Console", "OnLog");
		controller.get().getPurchaseItems("Shop", "OnItems", "sword,shield");
		assertEquals("{\"status\":\"SUCCESS\", \"item\":[{\"code\":\"sword\", \"price\":\"$0.99\"},{\"code\":\"shield\", \"price\":\"$1.99\"}]}",
			last("Unity", "Shop.OnItems "));
		assertEquals("sword,shield", last("Unity", "Console.OnLog "));
		// Destroying the activity must unbind the one billing connection and leave no listener
		// registered.
		controller.destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(ListenerManager.notificationListener.isEmpty());
	}

	@Test
	public void withoutPlayPricesAndRestoreFail()
	{
		MainActivity game = start(null).get();
		game.getPurchaseItems("Shop", "OnItems", "sword");
		game.RestoreItem("Shop", "OnRestore");
		assertTrue(last("Unity", "Shop.OnItems ").matches("\\{ \"status\":\"FAIL\", \"message\":\".*\"\\}"));
		assertEquals("{\"status\":\"RESTORE_FAIL\"}", last("Unity", "Shop.OnRestore "));
	}

	@Test
	public void buyAnswersUnpaidPaidAndNoDataAndRestoreSendsOwnedSkus() throws Exception
	{
		BillingService play = play();
		MainActivity game = start(play).get();
		game.setCallBackLog("Console", "OnLog");
		game.PurchaseItem("Shop", "OnBuy", "sword");
		// The stub purchase screen answers RESULT_CANCELED with response code 1, which the game
		// reports as Purchase Fail.
		runPurchaseScreen(game);
		assertEquals("Purchase Fail", new JSONObject(last("Unity", "Shop.OnBuy ")).getString("message"));

		String paid = "{\"purchaseTime\":17,\"packageName\":\"p\",\"productId\":\"sword\",\"purchaseState\":0}";
		// A RESULT_OK with purchase data yields SUCCESS with the fields renamed: for example,
		// purchaseTime 17 becomes purchasetime "17" and purchaseState 0 becomes state "0". The raw
		// data is echoed to the log callback.
		shadowOf(game).callOnActivityResult(game.PurchaseCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", paid));
		assertEquals("{\"status\":\"SUCCESS\", \"message\":\"\", \"purchasetime\":\"17\",\"package\":\"p\",\"code\":\"sword\", \"state\":\"0\"}",
			last("Unity", "Shop.OnBuy "));
		assertEquals(paid, last("Unity", "Console.OnLog "));
		// Data that is not JSON must give a FAIL reply, with any message.
		shadowOf(game).callOnActivityResult(game.PurchaseCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "x"));
		assertTrue(last("Unity", "Shop.OnBuy ").matches("\\{ \"status\":\"FAIL\", \"message\":\".*\"\\}"));

		shadowOf(game).callOnActivityResult(game.PurchaseCode, Activity.RESULT_OK, null);
		assertEquals("Purchase Fail", new JSONObject(last("Unity", "Shop.OnBuy ")).getString("message"));
		assertEquals("10001", last("Unity", "Console.OnLog "));

		// The stub records ownership only through own, so sword stays unowned despite the purchase
		// above, and restore lists just shield.
		play.own("shield");
		game.RestoreItem("Shop", "OnRestore");
		assertEquals("{\"status\":\"RESTORE\", \"restoreItemList\":[\"shield\"]}", last("Unity", "Shop.OnRestore "));
	}

	@Test
	public void pushShowsNotificationUnlessGameCenterBoxesIt()
	{
		start(play());
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// With the game-center package installed, a push with subtype box posts no notification
		// and sends no feedback. After the package is deleted, the same push shows its title and
		// text and reports 90002.
		packages.addPackage("com.m4399.gamecenter");
		assertNull(push("box"));
		assertNull(last("PushManager", "feedback "));

		packages.deletePackage("com.m4399.gamecenter");
		Notification shown = push("box");
		assertEquals("New season", shadowOf(shown).getContentTitle());
		assertEquals("Log in", shadowOf(shown).getContentText());
		assertEquals("t1 m1 90002", last("PushManager", "feedback "));
	}

	@Test
	public void tapOpensUrlAndReports()
	{
		start(play());
		// Tapping must start ACTION_VIEW on the payload url and report action 90003 with ids t1
		// and m1.
		Intent opened = tap(push("news"));
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/n", opened.getDataString());
		assertEquals("t1 m1 90003", last("PushManager", "feedback "));
	}
}
