/*
 * Fetches one page of a YouTube channel's videos from the YouTube Data API v3 search endpoint and
 * turns the JSON reply into a VideoData. getVideos gets the request url from buildUrl. It then
 * parses the body that getJSON downloads with a blocking HTTP GET, and walks the items array into
 * VideoEntry objects. Paging works by passing the returned nextPageToken back in on the next call.
 */
package org.fenrorex.sat7arabic;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataFetcher {
	
	private static final String SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";
	private static final int MAX_RESULTS = 10;
	private static final String KEY = "YOUR_API_KEY";
	
	public VideoData getVideos(String nextPageToken, String query) throws JSONException, ClientProtocolException, IOException {
		Log.d("SAT7", "getVideos() [Query: "+query+", Page Token: "+nextPageToken+"]");
		
		VideoData videos = new VideoData();
		
		// convert the query to a JSON object we can read data from
		String url = buildUrl(nextPageToken, query);
		JSONObject jsonObject = getJSONObject(url);
		
		// the API nests all the videos in an array with this name
		JSONArray jsonVideoArray = jsonObject.getJSONArray("items");
		Log.d("SAT7", "Fetched No. of Items: " + jsonVideoArray.length());
		
		// A token is kept only when the page is full. With 7 items the token is dropped, VideoData
		// keeps a null token and the adapter stops paging. The count is of raw items, including
		// any skipped below for lacking a videoId.
		if (jsonObject.has("nextPageToken")) {
			Log.d("SAT7", "Fetched nextPageToken: " + jsonObject.getString("nextPageToken"));
			//accept the next page token, only if it was possible that there is indeed a next page
			if (jsonVideoArray.length() == MAX_RESULTS) {
				videos.setNextPageToken(jsonObject.getString("nextPageToken"));
			}
		}
		
		// turn each JSON object in the video array into a VideoEntry
		// and add it to the VideoData
		for(int i = 0; i < jsonVideoArray.length(); i++) {
			JSONObject obj = jsonVideoArray.getJSONObject(i);
			
			JSONObject idObj = obj.getJSONObject("id");
			// Items whose id has no videoId are logged and skipped, so a page may add fewer
			// entries than it has items.
			if (!idObj.has("videoId")) {
				Log.e("SAT7", "Missing videoId. Unexpected result!");
				continue;
			}
			String videoId = idObj.getString("videoId");
			
			// Any other missing field makes getString or getJSONObject throw JSONException, which
			// abandons the whole page, not just this item.
			JSONObject snippet = obj.getJSONObject("snippet");
			String date = snippet.getString("publishedAt");
			String title = snippet.getString("title");
			String description = snippet.getString("description");
			
			JSONObject thumbnails = snippet.getJSONObject("thumbnails");
			JSONObject thumbnailsDefault = thumbnails.getJSONObject("default");
			String thumbnailUrl = thumbnailsDefault.getString("url");
			VideoEntry videoEntry = new VideoEntry(videoId, title, description, date, thumbnailUrl);
			videos.addVideo(videoEntry);
		}
		
		return videos;
	}
	
	
	private String buildUrl (String nextPageToken, String query){
		StringBuilder urlString = new StringBuilder();
		urlString.append(SEARCH_URL);
		urlString.append("?part=snippet");
		urlString.append("&channelId=");
		urlString.append(MainActivity.CHANNEL.getYoutubeChannelId());
		urlString.append("&maxResults=");
		urlString.append(MAX_RESULTS);

		// A non-blank query is trimmed and percent-encoded, so "  live news " becomes
		// q=live%20news. Without a query, results come newest first through order=date.
		if (query != null && !query.trim().equals("")) {
			urlString.append("&q=");
			urlString.append(Uri.encode(query.trim()));
		} else {
			urlString.append("&order=date");
		}
		// A null token asks for the first page; a token is appended as received, without encoding.
		if (nextPageToken != null) {
			urlString.append("&pageToken=" + nextPageToken);
		}
		urlString.append("&key=");
		urlString.append(KEY);

		return urlString.toString();
	}
	
	private JSONObject getJSONObject (String url) throws JSONException, ClientProtocolException, IOException {
		return new JSONObject(getJSON(url));
    }
	
	private String getJSON(String url) throws ClientProtocolException, IOException {
		HttpParams params = new BasicHttpParams();
	    DefaultHttpClient httpClient = new DefaultHttpClient(params);
	    HttpGet request = new HttpGet(url);
	    request.setHeader("Content-type", "application/json");
	    
    	// The body is read whatever the status code; an error reply without an items array makes
    	// getVideos throw JSONException.
    	HttpResponse response = httpClient.execute(request);
    	HttpEntity entity = response.getEntity();
    	InputStream reader=entity.getContent();
    	
    	BufferedReader rd = new BufferedReader(new InputStreamReader(reader, "UTF-8"), 8);
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	      while ((line = rd.readLine()) != null) {
	        sb.append(line + "\n");
	      }
	    } finally {
	      // The reader is closed and the connection manager shut down even when reading fails,
	      // since each call builds its own client.
	      rd.close();
	      httpClient.getConnectionManager().shutdown();
	    }
	    return sb.toString();
    }
	
}//end class
