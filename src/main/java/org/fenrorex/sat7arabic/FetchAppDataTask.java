package org.fenrorex.sat7arabic;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the channel's app info file in the background, fills {@link AppData} from it and hands it on to the
 * Contact page and the On-demand category spinner. A failed download or parse leaves AppData as it was.
 */
public class FetchAppDataTask extends AsyncTask<Void, Void, JSONObject>
{
	private final String mUrl;

	public FetchAppDataTask(Activity activity)
	{
		mUrl = MainActivity.CHANNEL.getAppInfoFileUrl(activity.getResources());
	}

	public void executeFetch()
	{
		execute();
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
			HttpResponse resp = httpClient.execute(new HttpGet(mUrl));
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"));
		}
		catch (IOException | JSONException e)
		{
			Log.e("SAT7", "App info fetch failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject appInfo)
	{
		if (appInfo == null || !fillAppData(appInfo))
			return;

		if (MainActivity.contactFragment != null)
			MainActivity.contactFragment.refreshData();
		if (MainActivity.vodFragment != null)
			MainActivity.vodFragment.updateCategoriesSpinner();
	}

	/**
	 * Categories are read whole before anything is stored, so a bad file changes nothing. Index 0 of the
	 * category lists is the all-categories entry.
	 */
	private boolean fillAppData(JSONObject appInfo)
	{
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> english = new ArrayList<String>();
		ArrayList<String> other = new ArrayList<String>();
		try
		{
			JSONArray categories = appInfo.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++)
			{
				JSONObject category = categories.getJSONObject(i);
				keys.add(category.getString("key"));
				english.add(category.getString("english"));
				other.add(category.getString("other"));
			}
		}
		catch (JSONException e)
		{
			Log.e("SAT7", "App info parse failed: " + e);
			return false;
		}

		AppData.mPhone = appInfo.optString("phone", null);
		AppData.mSms = appInfo.optString("sms", null);
		AppData.mEmail = appInfo.optString("email", null);
		AppData.mWebsite = appInfo.optString("website", null);
		AppData.mStreamUrl = appInfo.optString("stream_url", null);
		AppData.mStreamUrlAudio = appInfo.optString("stream_url_audio", null);
		AppData.mCategoriesKey = keys;
		AppData.mCategoriesEnglish = english;
		AppData.mCategoriesOther = other;
		return true;
	}
}
