/*
 * Shows GridItem tiles in a dynamic grid, each with a title and a cover bitmap loaded from the
 * item's file name. getView reuses recycled tiles through a Holder kept as the view tag and
 * inflates grid_item only when none is supplied. getList returns the same list reference given to
 * the constructor and the superclass.
 */
package com.belvator.security.suite.inappbrowser.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.inappbrowser.gridcontent.BaseDynamicGridAdapter;
import com.belvator.security.suite.inappbrowser.helper.InAppBrowserHelper;
import com.belvator.security.suite.inappbrowser.helper.InAppWBrowserViewHelper;

import java.util.List;

public class GridAdapter extends BaseDynamicGridAdapter
{

	private Context			context;
	private List<GridItem>	list;

	public List<GridItem> getList()
	{
		return list;
	}

	public GridAdapter(Context context, List<GridItem> list, int columnCount)
	{
		super(context, list, columnCount);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// A local copy is used, so the parameter keeps the value it was passed.
		View convertViewLocal = convertView;

		if (convertViewLocal == null)
		{
			convertViewLocal = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);

			holder = new Holder();
			holder.title = convertViewLocal.findViewById(R.id.grid_item_title);
			holder.cover = convertViewLocal.findViewById(R.id.grid_item_cover);
			convertViewLocal.setTag(holder);
		}
		else
		{
			holder = (Holder) convertViewLocal.getTag();
		}

		GridItem gridItem = list.get(position);

		holder.title.setText(gridItem.getTitle());
		// The bitmap is loaded on every bind, recycled tiles included, on the thread calling
		// getView.
		holder.cover.setImageBitmap(InAppBrowserHelper.file2Bitmap(context, gridItem.getFilename()));
		// Elevation is applied on every bind; the 1dp dimension is converted to pixels for the
		// current screen density.
		InAppWBrowserViewHelper.setElevation(convertViewLocal, context.getResources().getDimensionPixelSize(R.dimen.elevation_1dp));
		
		return convertViewLocal;
	}

	private static class Holder
	{
		TextView	title;

		ImageView	cover;
	}

}
