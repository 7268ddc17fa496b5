package org.fenrorex.sat7arabic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for common functions
 */
public class Utils
{

	/**
	 * True only when an active network exists and is both available and connected. With no active
	 * network, for example with every radio off, the result is false.
	 */
	static boolean checkInternetConnection(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		return (cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * The token normally comes from the view that holds focus. Flags 0 hide the keyboard
	 * unconditionally.
	 */
	static void hideInputKeyboard(Activity activity, IBinder windowToken)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}


	/**
	 * Changes both the JVM default Locale and this context's resources, so later getString calls
	 * return text for the code, for example "en".
	 */
	static void setAppLocale(Context context, String locale)
	{
		Locale myLocale = new Locale(locale);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Opens the YouTube App (if present) to play the selected video and logs the play event.
	 *
	 * If no app can handle the video, a message is displayed instead.
	 *
	 * @param context
	 *            Context of the application
	 * @param video
	 *            Video description class.
	 */
	public static void playVideoWithYouTube(Context context, VideoEntry video)
	{
		// The vnd.youtube URI needs an app that handles that scheme. Without one, startActivity
		// throws and the catch below shows a message.
		Intent videoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video.getVideoId()));
		videoPlay.putExtra("VIDEO_ID", video.getVideoId());

		try
		{
			context.startActivity(videoPlay);

			Toast.makeText(context, R.string.loading, Toast.LENGTH_LONG).show();

			Map<String, String> eventParams = new HashMap<String, String>();
			Calendar calendar = GregorianCalendar.getInstance();

			// Hour of day from 0 to 23, for example "14". It is logged only after startActivity
			// succeeded.
			eventParams.put("Hour", "" + calendar.get(Calendar.HOUR_OF_DAY));

			FlurryAgent.logEvent("Play.OnDemand", eventParams);
		}
		catch (ActivityNotFoundException anfe)
		{
			Toast.makeText(context,
					context.getResources().getString(R.string.no_youtube_player),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Alter view dimensions
	 *
	 * @param view
	 *            View whose dimensions should be changed
	 * @param width
	 *            integer. Pass in -1 to maintain current width. Else, pass any supported parameter {@code LayoutParams}
	 * @param height
	 *            integer. Pass in -1 to maintain current height. Else, pass any supported parameter {@code LayoutParams}
	 */
	static void setViewDimensions(View view, int width, int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Any negative value leaves that side unchanged. LayoutParams.MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2) therefore cannot be set through this method.
		if (height >= 0)
		{
			params.height = height;
		}

		if (width >= 0)
		{
			params.width = width;
		}

		view.setLayoutParams(params);
	}


	/**
	 * Removes every file in the app's private files directory. An empty list does nothing.
	 */
	static void deleteFiles(Context context)
	{
		String[] files = context.fileList();
		for (String file : files)
		{
			context.deleteFile(file);
		}
	}
}
