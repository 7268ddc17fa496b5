/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the served releases lack init(Context, String)).
 * It sends nothing anywhere: what the app hands it is written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static void init(Context context, String apiKey)
	{
		Log.i(TAG, "init " + context.getPackageName() + " key " + apiKey);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
