/*
 * Holds one static list of listeners, which PushDemoReceiver calls for each push.
 */
package com.abc.abc;

import java.util.ArrayList;
import java.util.List;

public class ListenerManager
{
	public static List<PushDemoReceiver.NotificationListener> notificationListener = new ArrayList<PushDemoReceiver.NotificationListener>();
}
