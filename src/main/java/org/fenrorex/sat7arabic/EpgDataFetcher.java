package org.fenrorex.sat7arabic;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.xmlpull.v1.XmlPullParserException;

public class EpgDataFetcher
{
	private Context mContext = null;
	private static final String FILENAME = MainActivity.CHANNEL.getEpgFilename();
	private static final String EPG_URL = "http://media.example/epg/" + FILENAME;
	
	public EpgDataFetcher(Context context)
	{
		mContext = context;
	}
	
	public EpgData fetchEpgData(FetchInfo fetchInfo)
	{
		try
		{
			InputStream epgXmlFileStream = getXmlInputStream(EPG_URL, fetchInfo);
			
			long start = System.currentTimeMillis();
			Log.d("SAT7", "Epg Load S ");
			EpgXmlParser parser = new EpgXmlParser(mContext);
			List<EpgEntry> epgEntries = parser.parse(epgXmlFileStream);
			long now = System.currentTimeMillis();
			long dur = now - start;
			Log.d("SAT7", "Epg Load F " + dur + "ms");
			return new EpgData(epgEntries);
		} 
		catch (IOException e)
		{
			return new EmptyEpgData(EmptyEpgData.ERROR_CONNECTION, e);
		} 
		catch (XmlPullParserException e)
		{
			return new EmptyEpgData(EmptyEpgData.ERROR_PARSING, e);
		}
	}

	private boolean epgFileExists()
	{
		boolean epgFileExists = false;
		String[] files = mContext.fileList();
		for (int i = 0; i < files.length; i++)
		{
			if (FILENAME.equals(files[i]))
			{
				epgFileExists = true;
				break;
			}
		}
		return epgFileExists;
	}

	private InputStream getXmlInputStream(String urlString, FetchInfo fetchInformation) throws ClientProtocolException, IOException
	{
		// this is all aimed at not contacting server to fetch EPG every time.
		// The server is checked when there is no local file, the last fetch is too old,
		// or no quick fetch was requested; the file is downloaded only when there is no
		// local file or the server's last modified date has changed.
	
		boolean epgFileExists = epgFileExists();
		
		final long HOUR_IN_MILLISECONDS = 1000  * 60 * 60;
		long now = new Date().getTime();
		long epgLastFetchTimeStamp = AppPreferences.getEpgLastFetchTimestampFromPreferences(mContext);
		long timeDiff = (now - epgLastFetchTimeStamp) / HOUR_IN_MILLISECONDS;
		Log.d("SAT7", "*** timeDiff " + timeDiff);
		fetchInformation.checkServerForNewEpg = !epgFileExists || (timeDiff > 72); // 72 hour difference.
		
		if (fetchInformation.tryQuickFetch == false)
			fetchInformation.checkServerForNewEpg = true;
		
		if (fetchInformation.checkServerForNewEpg)
		{
			DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
			try
			{
				HttpGet httpGet = new HttpGet(urlString);
				httpGet.setHeader("Content-type", "application/xml");
				HttpResponse resp = httpClient.execute(httpGet);
			
				String lastModifiedDate = getLastModifiedDateFromResponse(resp);
				boolean dateIsNew = lastModifiedDate == null || !lastModifiedDate.equals(AppPreferences.getEpgLastModDateFromPreferences(mContext)); 
				// An error status keeps the local file; with none, opening it below fails as a connection error.
				fetchInformation.fetchEpgFromServer = resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && (!epgFileExists || dateIsNew);
			
				if (fetchInformation.fetchEpgFromServer)
				{
					writeInputStreamToFile(resp.getEntity().getContent());
		            // Write date to prefs
					AppPreferences.setEpgLastModDateToPreferences(mContext, lastModifiedDate);
					AppPreferences.setEpgLastFetchTimestampToPreferences(mContext, new Date().getTime());
				}
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		// get file locally and return stream
		return mContext.openFileInput(FILENAME);
	}

	private String getLastModifiedDateFromResponse(HttpResponse resp) 
	{
		Header[] headers = resp.getAllHeaders();
		for (Header h: headers)
		{
			String name = h.getName();
			if (name.equals("Last-Modified"))
				return h.getValue();
		}
		
		return null;
	}

	private void writeInputStreamToFile(InputStream inputStream) throws FileNotFoundException, IOException
	{
		FileOutputStream outputStream = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
		try
		{
			byte[] buff = new byte[1024];
			int len = inputStream.read(buff);
			while (len != -1)
			{
				outputStream.write(buff, 0, len);
				len = inputStream.read(buff);
			}
			outputStream.flush();
		}
		catch (IOException e)
		{
			// A download cut off partway leaves no file, so the next fetch downloads it again.
			outputStream.close();
			mContext.deleteFile(FILENAME);
			throw e;
		}
		finally
		{
			outputStream.close();
			inputStream.close();
		}
	}
	
	public class FetchInfo
	{
		boolean tryQuickFetch = false;
		boolean checkServerForNewEpg = false;
		boolean fetchEpgFromServer = false;
	}
}
