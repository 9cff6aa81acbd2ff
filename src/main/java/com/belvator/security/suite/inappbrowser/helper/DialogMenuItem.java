package com.belvator.security.suite.inappbrowser.helper;

/**
 * One row of the browser's dialog menu: a title and an icon, both resource ids.
 */
public class DialogMenuItem
{
	private final int	menuTitle;
	private final int	iconResId;

	public DialogMenuItem(int menuTitle, int iconResId)
	{
		this.menuTitle = menuTitle;
		this.iconResId = iconResId;
	}

	public int getMenuTitle()
	{
		return menuTitle;
	}

	public int getIconResId()
	{
		return iconResId;
	}
}
