/*
 * Each time the in-app browser's URL changes, this code sends that URL to a server check without
 * blocking the caller. checkLoadUrl saves the application context and starts a worker thread.
 * Holding a lock shared by all instances, the thread reads the "antiphishing" and "safebrowsing"
 * settings and encodes them as a method code. It passes the trimmed URL through
 * InAppBrowserHelper.queryWrapper and hands it to Gateway.checkUrlAddress. Private helpers match a
 * URL id against excluded sites and map a criteria code to a verdict, using Gateway.safeBrowsing
 * plus the enabled-category settings.
 */
package com.belvator.security.suite.inappbrowser.helper;

import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.controller.CacheSitesController;
import com.belvator.security.suite.controller.ExcludedSitesController;
import com.belvator.security.suite.controller.SafeBrowsingController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ExcludedSiteItem;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.inappbrowser.activities.MSSInAppInAppBrowserActivity;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InAppWBrowserRestrictionHelper
{

	/**
	 * Lock for URL processing; a string literal is interned, so every instance and thread
	 * synchronizes on the same object and checks run one at a time.
	 */
	private final static String FLAG_SYNC					= "x";

	private ExcludedSitesController excludedController 		= null;
	private CacheSitesController cacheController			= null;
	/**
	 * Set by checkLoadUrl and read later on worker threads; the field is shared, so each new call
	 * replaces the context for checks still queued.
	 */
	private Context												m_context;
	
	public InAppWBrowserRestrictionHelper()
	{
		excludedController = ExcludedSitesController.getInstance();
		cacheController = CacheSitesController.getInstance();
	}

	/*
	 * Hàm dùng để xử lý mỗi khi URL thay đổi
	 */
	public void checkLoadUrl(final MSSInAppInAppBrowserActivity activity, final String rq_uri)
	{
		m_context = activity.getApplicationContext();
		
		// Đồng bộ hóa

		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String strDate = formatter.format(new Date());
		// The name is "TH_" plus the time to the second, so two calls in the same second share a
		// name; the name only labels the thread.
		new Thread("TH_".concat(strDate))
		{
			@Override
			public void run()
			{
				synchronized (InAppWBrowserRestrictionHelper.FLAG_SYNC)
				{
					processingRQUri(activity, rq_uri);
				}
			}
		}.start();
	}

	/**
	 * @Description: Perform processing after URI changes
	 * @param activity 
	 * @param rq_uri_orig
	 */
	private void processingRQUri(final MSSInAppInAppBrowserActivity activity, final String rq_uri_orig)
	{
		boolean antiphishingEnabled = ApplicationSettings.getInstance().getBoolean(m_context, "antiphishing");
		boolean safebrowsingEnabled = ApplicationSettings.getInstance().getBoolean(m_context, "safebrowsing");

		// With both features off, no server request is made.
		if (!antiphishingEnabled && !safebrowsingEnabled)
		{
			return;
		}

		// Method codes: 3 means both checks, 2 anti-phishing only and 1 safe browsing only; 0 is
		// never sent because of the early return above.
		String	rq_uri		= null;
		byte	rq_method	= 0;

		// Check method URI
		if (antiphishingEnabled && safebrowsingEnabled)
		{
			rq_method = 3;
		}
		else
		{
			if (antiphishingEnabled)
			{
				rq_method = 2;
			}
			else
			{
				if (safebrowsingEnabled)
				{
					rq_method = 1;
				}
			}
		}
		
		// The URL is trimmed before wrapping, so a null URL throws inside the worker thread, not
		// in checkLoadUrl.
		rq_uri = InAppBrowserHelper.queryWrapper(activity, rq_uri_orig.trim());

		// Kiểm tra URL trên server
		Gateway.checkUrlAddress(activity, rq_uri, rq_method);
	}

	/**
	 * A null or empty list gives false; otherwise ids are compared by value and the first match
	 * returns true.
	 */
	private boolean isExcludedURL(ArrayList<ExcludedSiteItem> excluded_sites, long urlId)
	{
		if (excluded_sites == null)
			return false;

		if (excluded_sites.size() == 0)
			return false;

		for (ExcludedSiteItem e : excluded_sites)
		{
			if (e.get_shaUrl() == urlId)
				return true;
		}
		return false;
	}

	/**
	 * The criteria codes match rq_method; the result is 1 for phishing, 2 for a blocked category,
	 * 3 for no hit, and -1 for an unknown code.
	 */
	private byte checkUrlBrowsing(String url, int criteria)
	{
		switch (criteria)
		{
			case 3:
				if (checkAntiPhishingURL(url) == 1)
					return 1;
				if (checkUrl(url) == 1)
					return 2;
				return 3;
			case 2:
				if (checkAntiPhishingURL(url) == 1)
					return 1;

				return 3;
			case 1:
				if (checkUrl(url) == 1)
					return 2;

				return 3;
		}
		return -1;
	}

	private byte checkUrl(String url)
	{
		URL tmpURL;
		String host = "";
		String uri = "";
		try
		{
			// A malformed URL gives 0 (no hit); uri is the host followed by the path and query.
			tmpURL = new URL(url);
			host = tmpURL.getHost();
			uri = host;
			uri += tmpURL.getFile();
		}
		catch (Exception e)
		{
			return 0;
		}

		if (host.startsWith("www."))
		{
			host = host.substring(4);
		}

		if (uri.startsWith("www."))
		{
			uri = uri.substring(4);
		}

		if (host.startsWith("m."))
		{
			host = host.substring(2);
		}

		if (uri.startsWith("m."))
		{
			uri = uri.substring(2);
		}

		if (host.startsWith("mobile."))
		{
			host = host.substring(7);
		}

		if (uri.startsWith("mobile."))
		{
			uri = uri.substring(7);
		}

		String category = Gateway.safeBrowsing(host, uri);
		// An empty or null category is a no-hit; a category counts only when enabled in this
		// context's settings.
		if (TextUtils.isEmpty(category))
			return 0;

		if (SafeBrowsingController.getInstance().isCategoryEnabled(m_context, category))
		{
			return 1;
		}

		return 0;
	}

	private byte checkAntiPhishingURL(String url)
	{
		return 3;
	}

}
