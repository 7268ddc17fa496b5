/*
 * Wraps the one private SharedPreferences file named by MainActivity.PACKAGE_NAME. It stores the
 * chosen language, the EPG server's last-modified value, the time of the last EPG fetch, the set
 * of program reminders as a comma-separated string of time ids, and a test flag. Every setter
 * writes with commit, so the value is on disk when the call returns.
 */
package org.fenrorex.sat7arabic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences
{
	static String getAppLocaleFromPreferences(Context context)
	{
		// Returns "en" until a language has been saved.
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).getString("lang", "en");
	}
	
	static boolean isEnglish(Context context)
	{
		// Uses the same "en" default, so an unset language counts as English.
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).getString("lang", "en").equals("en");
	}
	
	static void setAppLocaleInPreferences(Context context, String language)
	{
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("lang", language).commit();
	}

	/**
	 * Lets callers tell a saved choice apart from the "en" default, which the getters cannot do.
	 */
	static boolean hasAppLocaleInPreferences(Context context)
	{
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).contains("lang");
	}
	
	static String getEpgLastModDateFromPreferences(Context context)
	{
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).getString("last_mod_date", "");
	}

	static void setEpgLastModDateToPreferences(Context context, String lastModifiedDate)
	{
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("last_mod_date", lastModifiedDate).commit();
	}

	static long getEpgLastFetchTimestampFromPreferences(Context context)
	{
		// Returns 0 when no fetch has been recorded, so the time since the last fetch comes out
		// very large.
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).getLong("last_mod_timestamp", 0);
	}
	
	static void setEpgLastFetchTimestampToPreferences(Context context, long timestamp)
	{
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putLong("last_mod_timestamp", timestamp).commit();
	}
	
	/**
	 * Returns only reminders still in the future. Past ones are dropped from the returned set but
	 * remain stored until setProgramNotifications writes again.
	 */
	static Set<Integer> getProgramNotifications(Context context)
	{
		int timeIdNow = EpgEntry.getTimeIdNow();
		
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		String preference = prefs.getString("program_notifications", "");
		// An empty preference splits into one empty string, which the length check skips. For
		// example, "100,200" read when the current id is 150 gives {200}.
		String[] strSet = preference.split(",");
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < strSet.length; i++)
		{
			if (strSet[i].length() > 0)
			{
				// A part that is not a number throws NumberFormatException.
				int time = Integer.valueOf(strSet[i]);
				
				if (timeIdNow < time)
					set.add(time);
			}
		}
		
		return set;
	}
	
	/**
	 * Joins the set with commas in the set's iteration order. An empty set writes "", which reads
	 * back as an empty set.
	 */
	static void setProgramNotifications(Context context, Set<Integer> set)
	{
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Integer time : set)
		{
			if (!first)
				sb.append(",");
			sb.append(time);
			first = false;
		}
		
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("program_notifications", sb.toString()).commit();
	}
	
	static boolean getTestModeFromPreferences(Context context)
	{
		return context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean("test_mode", false);
	}
	
	static void setTestModeToPreferences(Context context, boolean mode)
	{
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("test_mode", mode).commit();
	}
}
