package org.fenrorex.sat7arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as a launcher would, against the stand-in server, and runs the main looper while the
 * app's background loads finish on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception
	{
		TestServer.start(TestServer.DATA);
	}

	/** The app keeps its data and pages in statics, which outlive each test's application. */
	@Before
	public void clearStatics()
	{
		AppData.mCategoriesEnglish = new ArrayList<String>();
		AppData.mCategoriesOther = new ArrayList<String>();
		AppData.mCategoriesKey = new ArrayList<String>();
		AppData.mPhone = AppData.mSms = AppData.mEmail = AppData.mWebsite = null;
		AppData.mStreamUrl = AppData.mStreamUrlAudio = null;
		MainActivity.watchLiveFragment = null;
		MainActivity.vodFragment = null;
		MainActivity.epgFragment = null;
		MainActivity.contactFragment = null;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app with the given language stored (null: a first launch) and lets the splash pass. */
	MainActivity launch(String language)
	{
		if (language != null)
			AppPreferences.setAppLocaleInPreferences(app(), language);
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	MainActivity start(Intent intent)
	{
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idleFor(SplashScreenFragment.SPLASH_DISPLAY_LENGTH);
		return activity;
	}

	/** Follows a restart: the finishing activity stops, and the one it started comes up. */
	MainActivity restarted()
	{
		idle();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().stop().destroy();
		return start(next);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * In place of the stand-in server, answers one request on port 80 with a chunked 200, announces a chunk twice
	 * the size of the given bytes, sends them and drops the connection, as a network that fails partway through.
	 */
	static void serveCutOff(byte[] first) throws Exception
	{
		TestServer.stop();
		ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() ->
		{
			try (ServerSocket s = server; Socket c = s.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
					;
				OutputStream out = c.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nTransfer-Encoding: chunked\r\n\r\n"
						+ Integer.toHexString(2 * first.length) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(first);
				out.flush();
			}
			catch (IOException e)
			{
				throw new AssertionError(e);
			}
		}).start();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
			idleFor(20);
		}
	}

	/** The texts of a list's rows as they are drawn, one string per row. */
	static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The visible texts under a view, joined by " | ". */
	static String texts(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (t.length() > 0)
					sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		return sb.toString();
	}
}
