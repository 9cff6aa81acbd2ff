/*
 * Lists installed applications with icon, label and size, and opens the system app-details screen
 * when a row's details icon is tapped. getView binds each row through a cached ViewHolder and
 * attaches a listener that captures that row's item and position. showInstalledAppDetails builds
 * an explicit settings intent for the package and carries the position as an extra. It starts the
 * intent for a result only when the adapter's context is a NewApplicationManagerActivity, using
 * that activity's request code.
 */
package com.belvator.security.suite.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.NewApplicationManagerActivity;

import java.util.ArrayList;
import java.util.Locale;

import model.AppManagerItem;

public class ApplicationManagerArrayAdapter extends ArrayAdapter<AppManagerItem> {
	private Context appContext;
	/**
	 * The same list is given to super. getCount and getItem read it and yield zero rows when it is
	 * null.
	 */
	private ArrayList<AppManagerItem> installedAppsItemArrayList;

	public ApplicationManagerArrayAdapter(Context appContext, int resourceID, ArrayList<AppManagerItem> installedAppsItemArrayList) {
		super(appContext, resourceID, installedAppsItemArrayList);
		this.appContext = appContext;
		this.installedAppsItemArrayList = installedAppsItemArrayList; 
	}

	@Override
	public AppManagerItem getItem(int position) {
		AppManagerItem item = null;
		if (this.installedAppsItemArrayList != null) {
			item = this.installedAppsItemArrayList.get(position);
		}
		return item;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.installedAppsItemArrayList != null) {
			count = this.installedAppsItemArrayList.size();
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the listener below can capture it. Each bind installs a new listener, so a
		// recycled row never opens the details of its previous app.
		final AppManagerItem installedAppItem = this.getItem(position);
		ApplicationManagerArrayAdapter.ViewHolder holder; 
		View rowView; 

		if (convertView == null) {
			holder = new ApplicationManagerArrayAdapter.ViewHolder();
			LayoutInflater li = LayoutInflater.from(getContext());
			rowView = li.inflate(R.layout.application_manager_row_item, parent, false); 

			holder.imageView_installed_app_icon  = rowView.findViewById(R.id.imageView_installed_app_icon);
			holder.textView_installed_app_name  = rowView.findViewById(R.id.textView_installed_app_name);
			holder.textView_installed_app_size  = rowView.findViewById(R.id.textView_installed_app_size);
			holder.imageView_show_app_details  = rowView.findViewById(R.id.imageView_installed_app_show_details);

			rowView.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ApplicationManagerArrayAdapter.ViewHolder) convertView.getTag(); // use held reference for row
			rowView = convertView;
		}

		// set item details
		holder.imageView_show_app_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Passes the position captured at bind time together with the item.
				ApplicationManagerArrayAdapter.this.showInstalledAppDetails(installedAppItem,position);
			}
		});
		
		if (installedAppItem != null) {
			holder.imageView_installed_app_icon.setImageDrawable(installedAppItem.getIcon()); 
			holder.textView_installed_app_name.setText(installedAppItem.getLabel().trim());
			
			// The size is shown as is with two decimals and a "KB" suffix, with no unit
			// conversion. For example, 1536.0 becomes "1536.00KB", or "1536,00KB" in a locale that
			// uses a decimal comma.
			double app_size = installedAppItem.getSize(); 
			String app_size_str = String.format(Locale.getDefault(),"%.2f",app_size).concat("KB");  
			holder.textView_installed_app_size.setText(app_size_str); 
		}

		return (rowView); // row view for list index
	}
	
	// display app details
	private void showInstalledAppDetails(AppManagerItem item,int position) { 
		String pkgName = item.getPackageName(); 
		  
		//Open the specific App Info page:
		ComponentName cn = new ComponentName("com.android.settings","com.android.settings.applications.InstalledAppDetails"); 
		// Pairs ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI, which the platform
		// settings screen reads to pick the app.
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

		// For a package named a.b this yields the URI "package:a.b".
		Uri uri = Uri.parse("package:" + pkgName);
		intent.setData(uri);
		intent.putExtra("packageName", pkgName); // add package parameter
		intent.putExtra("position", position); // position in arraylist
		// Setting the component makes the intent explicit, so the named settings component
		// receives it rather than whatever resolves the action.
		intent.setComponent(cn);

		// Nothing is launched unless the context is that activity, because the result has to come
		// back to it under REQUEST_CODE.
		if (appContext instanceof NewApplicationManagerActivity) { // handle result
			((NewApplicationManagerActivity) appContext).startActivityForResult(intent,NewApplicationManagerActivity.REQUEST_CODE);
		} 
	}
	

	/**
	 * Holds the four child views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imageView_installed_app_icon;
		TextView textView_installed_app_name;
		TextView textView_installed_app_size;
		ImageView imageView_show_app_details; 
	}
}
