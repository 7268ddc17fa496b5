/*
 * Drives the app against the local test server and checks what the downloaded app info, programme
 * guide and video lists put into AppData, the Contact list, the On Demand category spinner, the
 * Live list and the thumbnail cache. Each test launches the main activity, waits until a condition
 * shows the background download has landed, then reads or taps list rows. The helper click returns
 * the intent a tap started, so taps are checked without any activity answering them. Tests that
 * stop TestServer or point it at another data folder start it again on DATA in finally, so later
 * tests see the default files.
 */
package org.fenrorex.sat7arabic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenrorex.sat7arabic.myplayer.MyPlayerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LiveContactTest extends AppTestBase
{
	/**
	 * One shared cache instance, so a Drawable the Live adapter shows can be compared by identity
	 * with what the cache hands out for the same URL.
	 */
	static final WebImageCache CACHE = WebImageCache.SINGLETON;

	// jobs 1 and 5: app info fills AppData, the Contact rows (once, however often refreshed) and the English spinner;
	// each row starts its intent
	@Test
	public void appInfoFillsContactAndSpinner()
	{
		launch("en");
		// The website field serves as the sign that the app info has been parsed into AppData.
		waitFor(() -> AppData.mWebsite != null);
		assertEquals(asList("+10000000001", "+10000000002", "info@media.example", "http://media.example/",
				"http://media.example/streams/live.mp4", "http://media.example/streams/audio.mp3"), asList(AppData.mPhone,
				AppData.mSms, AppData.mEmail, AppData.mWebsite, AppData.mStreamUrl, AppData.mStreamUrlAudio));
		assertEquals(asList("", "music", "children", "news"), AppData.mCategoriesKey);
		assertEquals(asList("All categories", "Music", "Children", "News"), AppData.mCategoriesEnglish);
		assertEquals(asList("كل الفئات", "موسيقى", "أطفال", "أخبار"), AppData.mCategoriesOther);
		assertEquals(AppData.mCategoriesEnglish, spinner());
		ListView list = MainActivity.contactFragment.getListView();
		assertEquals(asList("Call", "SMS", "Email", "Website"), rows(list));
		// A second refresh must leave the count at 4, so rows are not appended again for data
		// already shown.
		MainActivity.contactFragment.refreshData();
		assertEquals(4, list.getAdapter().getCount());
		String[] expected = {Intent.ACTION_VIEW, "tel:+10000000001", Intent.ACTION_VIEW, "sms:+10000000002",
				Intent.ACTION_SENDTO, "mailto:info@media.example", Intent.ACTION_VIEW, "http://media.example/"};
		for (int i = 0; i < 4; i++)
		{
			Intent intent = click(list, i);
			assertEquals(expected[2 * i], intent.getAction());
			// Scheme plus ":" plus scheme-specific part rebuilds the URI text, e.g. "tel" + ":" +
			// "+10000000001".
			assertEquals(expected[2 * i + 1], intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart());
		}
		// With checking on, Robolectric makes startActivity throw ActivityNotFoundException when
		// nothing resolves the intent; the test expects the app to show the row label and number
		// as a toast instead.
		shadowOf(app()).checkActivities(true);
		click(list, 0);
		assertEquals("Call\n\n+10000000001", ShadowToast.getTextOfLatestToast());
	}

	// job 1: with Arabic stored the spinner shows the other-language names
	@Test
	public void arabicSpinnerShowsOtherNames()
	{
		launch("ar");
		waitFor(() -> AppData.mWebsite != null);
		assertEquals(asList("كل الفئات", "موسيقى", "أطفال", "أخبار"), spinner());
	}

	// job 1: a field the app info leaves out gives no Contact row
	@Test
	public void missingFieldGivesNoContactRow() throws Exception
	{
		// The file goes under an appinfo subfolder so that the parent folder, used as data root,
		// serves it at the same relative path as in DATA.
		Path dir = Files.createDirectories(Files.createTempDirectory("tlive").resolve("appinfo"));
		Files.writeString(dir.resolve("arabic.json"), Files.readString(Path.of(TestServer.DATA, "appinfo/arabic.json"))
				.replace("\"sms\":\"+10000000002\",", ""));
		TestServer.start(dir.getParent().toString());
		try
		{
			launch("en");
			waitFor(() -> AppData.mWebsite != null);
			assertNull(AppData.mSms);
			assertEquals(asList("Call", "Email", "Website"), rows(MainActivity.contactFragment.getListView()));
		}
		finally
		{
			TestServer.start(TestServer.DATA);
		}
	}

	// jobs 1 and 2: a failed download leaves AppData as it was, and the Live row then finds no stream
	@Test
	public void failedDownloadKeepsAppDataAndNoStream() throws Exception
	{
		// With no server every download fails.
		TestServer.stop();
		try
		{
			// A preset value that only a successful download would overwrite.
			AppData.mPhone = "kept";
			launch("en");
			boolean[] done = {false};
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only
			// after any task queued on it earlier; idle() then runs the main-thread work those
			// posted.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			waitFor(() -> done[0]);
			idle();
			assertEquals("kept", AppData.mPhone);
			assertNull(AppData.mStreamUrl);
			assertEquals(0, MainActivity.contactFragment.getListView().getCount());
			// With no stream URL the Live row starts nothing and must say so in a toast.
			assertNull(click(live(), 0));
			assertEquals("Unable to find stream", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			TestServer.start(TestServer.DATA);
		}
	}

	// jobs 2, 3 and 4: Live rows from guide and videos, their thumbnails, their taps, and the player
	@Test
	public void liveRowsTapsAndPlayer() throws Exception
	{
		launch("en");
		ListView list = live();
		FragmentHome.MyArrayAdapter home = (FragmentHome.MyArrayAdapter) list.getAdapter();
		waitFor(() -> home.epgFetched && home.vodFetched && AppData.mStreamUrl != null);
		List<String> titles = new ArrayList<String>();
		// Collects the English programme titles in file order; the assertions below rely on slot k
		// starting at hour 3k UTC.
		Matcher m = Pattern.compile("<English><programTitle>([^<]*)").matcher(Files.readString(Path.of("stubs/data/epg/SAT7A.xml")));
		while (m.find())
			titles.add(m.group(1));
		// Slot index of the current 3-hour block, e.g. 14:20 UTC gives 4 and the next slot starts
		// at 15:00; at 22:00 it gives 7, the next start is 8*3 % 24 = 0, shown as "0:00", and
		// titles.get(8) must exist.
		int now = ZonedDateTime.now(ZoneOffset.UTC).getHour() / 3;
		assertEquals(asList("Now Showing | " + titles.get(now), "Audio Only | " + titles.get(now), "Up next at "
				+ (now + 1) * 3 % 24 + ":00 | " + titles.get(now + 1), "On Demand | Community Report: Cairo"), rows(list));
		// Builds row 3 fresh and takes its thumbnail, which must be the very Drawable the cache
		// holds for that URL.
		Drawable thumb = ((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.thumbnail)).getDrawable();
		assertNotNull(thumb);
		assertSame(CACHE.getThumbnailImage("http://media.example/vod/thumbs/news.png"), thumb);

		Intent video = click(list, 0);
		assertEquals(MyPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(AppData.mStreamUrl, video.getDataString());
		// The video and audio rows differ only in URL and in the content_type extra, 2 against 3.
		assertEquals(2, video.getIntExtra("content_type", 0));
		Intent audio = click(list, 1);
		assertEquals(AppData.mStreamUrlAudio, audio.getDataString());
		assertEquals(3, audio.getIntExtra("content_type", 0));
		// The Up next row starts no activity; it moves the pager to page 2 and selects that
		// programme in the guide.
		assertNull(click(list, 2));
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
		EpgEntry selected = ((EpgListAdapter) MainActivity.epgFragment.mEpgListFragment.getListAdapter()).getSelectedEntry();
		assertEquals(titles.get(now + 1), selected.getTitle());
		assertEquals((now + 1) * 3 % 24, selected.getCalendar().get(Calendar.HOUR_OF_DAY));
		Intent youtube = click(list, 3);
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("vnd.youtube:Ps0hM5sVn9J", youtube.getDataString());

		// setup() takes the player through create, start and resume, after which its first content
		// child must play the intent's URL.
		MyPlayerActivity player = Robolectric.buildActivity(MyPlayerActivity.class, video).setup().get();
		VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(AppData.mStreamUrl, shadowOf(view).getVideoURIString());
	}

	// job 4: a thumbnail comes from the web into a file, then from memory, and a saved file serves its URL; a download
	// cut off partway leaves no file
	@Test
	public void thumbnailFromWebMemoryAndFile() throws Exception
	{
		launch("en");
		FragmentHome.MyArrayAdapter home = (FragmentHome.MyArrayAdapter) live().getAdapter();
		waitFor(() -> home.epgFetched && home.vodFetched);
		// The server resolves only the path, so the query still serves talk.png while giving a URL
		// that no other test caches.
		String url = "http://media.example/vod/thumbs/talk.png?tlive";
		Drawable web = CACHE.getThumbnailImage(url);
		assertNotNull(web);
		byte[] png = Files.readAllBytes(Path.of("stubs/data/vod/thumbs/talk.png"));
		// The saved file is named after the URL with each '/' replaced by '_', e.g.
		// "http:__media.example_vod_thumbs_talk.png?tlive".
		assertArrayEquals(png, Files.readAllBytes(app().getFileStreamPath(url.replace('/', '_')).toPath()));
		// Same object on the second call: served from memory, not decoded again.
		assertSame(web, CACHE.getThumbnailImage(url));
		String saved = "http://media.example/vod/thumbs/gone.png?tlive";
		// Neither a saved file nor a server file exists for this URL, so the cache gives null.
		assertNull(CACHE.getThumbnailImage(saved + "-missing"));
		// A file under the saved URL's name lets the cache serve that URL without any download.
		Files.write(app().getFileStreamPath(saved.replace('/', '_')).toPath(), png);
		assertNotNull(CACHE.getThumbnailImage(saved));
		String cut = "http://media.example/vod/thumbs/cut.png?tlive";
		try
		{
			// The server is given only the first 100 bytes of the PNG; whatever the cache returns,
			// no file may remain under this URL's name.
			serveCutOff(Arrays.copyOf(png, 100));
			CACHE.getThumbnailImage(cut);
			assertFalse(app().getFileStreamPath(cut.replace('/', '_')).exists());
		}
		finally
		{
			TestServer.start(TestServer.DATA);
		}
	}

	static ListView live()
	{
		// The Live page's list, looked up in the fragment's own view.
		return (ListView) MainActivity.watchLiveFragment.getView().findViewById(R.id.HomeListView);
	}

	static List<String> spinner()
	{
		Spinner s = MainActivity.vodFragment.categoriesSpinner;
		List<String> items = new ArrayList<String>();
		// Reads every spinner entry by position, so adapter order is what gets compared.
		for (int i = 0; i < s.getCount(); i++)
			items.add(s.getItemAtPosition(i).toString());
		return items;
	}

	/** Taps a row and returns the activity it started, if any. */
	static Intent click(ListView list, int position)
	{
		// No row view is passed; the position doubles as the row id.
		list.performItemClick(null, position, position);
		idle();
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// tap started, or null.
		return shadowOf(app()).getNextStartedActivity();
	}
}
