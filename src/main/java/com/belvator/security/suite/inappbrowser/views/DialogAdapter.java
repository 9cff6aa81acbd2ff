/*
 * Renders DialogMenuItem entries as rows, each with a title and an icon, inflated from the layout
 * id passed to the constructor. getView inflates a row only when no recycled view is supplied. It
 * caches the row's text and image views in a Holder stored as the view tag, so recycled rows skip
 * the child lookups.
 */
package com.belvator.security.suite.inappbrowser.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.inappbrowser.helper.DialogMenuItem;

import java.util.List;

public class DialogAdapter extends ArrayAdapter<DialogMenuItem>
{
	private Context					context;
	private int						layoutResId;
	/**
	 * The list reference handed to the superclass; getView reads items from it by position.
	 */
	private List<DialogMenuItem>	list;

	public DialogAdapter(Context context, int layoutResId, List<DialogMenuItem> list)
	{
		super(context, layoutResId, list);
		this.context = context;
		this.layoutResId = layoutResId;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			holder = new Holder();
			holder.textView = convertView.findViewById(R.id.dialog_text_item);
			holder.imgView = convertView.findViewById(R.id.dialog_img_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		DialogMenuItem dialogItem = list.get(position);

		// A null item leaves a recycled row showing whatever it last displayed.
		if (dialogItem != null)
		{
			holder.textView.setText(dialogItem.getMenuTitle());
			holder.imgView.setImageResource(dialogItem.getIconResId());
		}

		return convertView;
	}

	private static class Holder
	{
		TextView	textView;

		ImageView	imgView;
	}

}
