package com.belvator.security.suite.inappbrowser.helper;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers of the in-app browser.
 */
public class InAppWBrowserViewHelper
{
	/**
	 * Sets the view's elevation in pixels (a no-op before Lollipop).
	 */
	public static void setElevation(View view, int elevationPx)
	{
		ViewCompat.setElevation(view, elevationPx);
	}
}
