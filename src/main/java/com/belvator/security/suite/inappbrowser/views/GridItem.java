package com.belvator.security.suite.inappbrowser.views;

/**
 * One page of the browser's grid: its title and the name of its saved thumbnail file.
 */
public class GridItem
{
	private final String	title;
	private final String	filename;

	public GridItem(String title, String filename)
	{
		this.title = title;
		this.filename = filename;
	}

	public String getTitle()
	{
		return title;
	}

	public String getFilename()
	{
		return filename;
	}
}
