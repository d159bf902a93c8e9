// Stand-in for the old Google Analytics tracker, com.google.android.apps.analytics.GoogleAnalyticsTracker:
// it keeps the page views it is given, and dispatch() writes them to the log and empties its queue.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker m_Instance = new GoogleAnalyticsTracker();

	protected String m_AccountId = null;
	protected final List<String> m_PageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance()
	{
		return m_Instance;
	}

	public synchronized void start(String accountId, Context context)
	{
		m_AccountId = accountId;
	}

	public synchronized void trackPageView(String page)
	{
		m_PageViews.add(page);
	}

	public synchronized void dispatch()
	{
		for (String page : m_PageViews)
			Log.i("GoogleAnalyticsTracker", m_AccountId + ": page view " + page);
		m_PageViews.clear();
	}

	public synchronized void stop()
	{
		m_AccountId = null;
	}
}
