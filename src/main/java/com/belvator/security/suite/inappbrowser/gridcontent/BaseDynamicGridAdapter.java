package com.belvator.security.suite.inappbrowser.gridcontent;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the grid adapters: counts and returns the items of the given list; subclasses build
 * the views. The column count belongs to the GridView that shows the adapter.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter
{
	private final List<?>	items;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
