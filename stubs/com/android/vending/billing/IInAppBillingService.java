// Stand-in for Google Play's in-app billing interface (v3), in-process only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static IInAppBillingService asInterface(IBinder service)
		{
			// A plain cast here; generated AIDL stubs instead wrap remote binders in a proxy.
			return (IInAppBillingService) service;
		}
	}
}
