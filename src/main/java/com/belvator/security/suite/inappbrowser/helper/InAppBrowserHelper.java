package com.belvator.security.suite.inappbrowser.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.belvator.security.suite.R;

import java.io.File;

/**
 * Helpers of the in-app browser: turning what the user typed into a URL, and loading page
 * thumbnails saved in the app's files.
 */
public class InAppBrowserHelper
{
	/**
	 * Returns a loadable URL: a full URL is kept, a bare address gets "http://", anything else
	 * becomes a web search for the text.
	 */
	public static String queryWrapper(Context context, String query)
	{
		if (URLUtil.isNetworkUrl(query))
			return query;

		if (!query.contains(" ") && Patterns.WEB_URL.matcher(query).matches())
			return "http://".concat(query);

		return context.getString(R.string.inapp_browser_search_url, Uri.encode(query));
	}

	/**
	 * Decodes the image saved under filename in the app's files; null when there is none.
	 */
	public static Bitmap file2Bitmap(Context context, String filename)
	{
		File file = new File(context.getFilesDir(), filename);
		if (!file.isFile())
			return null;

		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
