/*
 * A bare View built from an Activity that adds no behaviour.
 */
package com.abc.abc;

import android.app.Activity;
import android.view.View;

public class WindowView extends View
{
	public WindowView(Activity activity)
	{
		super(activity);
	}
}
