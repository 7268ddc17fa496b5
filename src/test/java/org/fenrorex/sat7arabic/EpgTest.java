/*
 * Checks the programme guide through the running app and beneath it: the UI tests launch
 * MainActivity in a stored language, wait for EpgListFragment's list to fill and read rows as the
 * adapter draws them, while the other tests drive EpgDataFetcher, EpgData and EpgXmlParser
 * directly. The helpers shown, click and longPress read the list that guide() sets, so guide()
 * must come first. Tests that stop the server or serve altered data start it again on
 * TestServer.DATA in a finally block.
 */
package org.fenrorex.sat7arabic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.fenrorex.sat7arabic.myplayer.MyPlayerActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParserException;

public class EpgTest extends AppTestBase
{
	ListView list;

	// job 1: the two days' programmes under their date headers, the one showing now marked, in the stored language
	@Test
	public void guideListsProgrammesByDay()
	{
		// The served guide has sixteen programmes, eight a day three hours apart from 0:00, so row
		// 11 is tomorrow at 9:00; only each day's first row carries the date header.
		List<String> rows = rows(guide("en"));
		assertEquals(16, rows.size());
		// The play mark lies on today's row whose slot holds the current hour: at 14:30, 14 / 3 =
		// 4, the 12:00 row.
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3;
		for (int i = 0; i < 16; i++)
		{
			assertTrue(rows.get(i), rows.get(i).startsWith((i % 8 > 0 ? "" : day(i / 8) + " | ") + i % 8 * 3 + ":00 | "));
			assertEquals(i == now, shown(i, R.id.playImage));
		}
		assertTrue(rows.get(0).endsWith("Morning Prayer") && rows.get(15).endsWith("Late Night Film"));
		controller.pause().stop().destroy();
		assertTrue(rows(guide("ar")).get(0).endsWith("صلاة الصباح"));
	}

	// job 2: previous / next day, the calendar, play, and a tap on a row opening its description
	@Test
	public void buttonsMoveBetweenDaysAndPlay()
	{
		guide("en");
		// The play intent is compared with the stream URL, which arrives apart from the guide, so
		// the test waits for it first.
		waitFor(() -> AppData.mStreamUrl != null);
		MainActivity.mViewPager.setCurrentItem(2);
		// Next from top row 0 goes to tomorrow's first row, 8; a second next finds no later day
		// and stays; prev from 8 takes day start 8, then the day start of row 7, which is 0.
		assertEquals(8, click(R.id.imageButtonNext));
		assertEquals(8, click(R.id.imageButtonNext));
		assertEquals(0, click(R.id.imageButtonPrev));
		click(R.id.imageButtonCalendar);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// One item per row marked first, so two days; item 1 scrolls to row 8.
		assertArrayEquals(new String[] { day(0), day(1) }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals(8, list.getFirstVisiblePosition());
		click(R.id.imageButtonPlay);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(AppData.mStreamUrl, play.getDataString());
		// A tap reaches onListItemClick and the adapter's itemClicked, which opens only the tapped
		// row's description.
		list.performItemClick(null, 4, 4);
		idle();
		assertTrue(shown(4, R.id.textEpgDescription));
		assertFalse(shown(3, R.id.textEpgDescription));
	}

	// job 3: a long press sets, then removes, the reminder of a programme to come; its alarm posts a notification
	@Test
	public void longPressTogglesReminder()
	{
		guide("en");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		EpgEntry entry = (EpgEntry) list.getItemAtPosition(9);
		// Row 0, today at 0:00, has already begun, so the press is refused; row 9, tomorrow at
		// 3:00, is still to come.
		assertFalse(longPress(0));
		assertTrue(longPress(9));
		// The stored ids are exactly this entry's, and the single alarm fires at its start.
		assertEquals(Collections.singleton(entry.getTimeId()), AppPreferences.getProgramNotifications(app()));
		assertTrue(shown(9, R.id.timerImage));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(entry.getCalendar().getTimeInMillis(), alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Bible Stories for Children", intent.getStringExtra(AlarmReceiver.NOTIFICATION_TITLE));
		// Handing the saved intent to AlarmReceiver shows what the alarm will post.
		new AlarmReceiver().onReceive(app(), intent);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Bible Stories for Children", String.valueOf(n.extras.get(Notification.EXTRA_TITLE)));
		// The id is already stored, so this press removes it and cancels the alarm through a
		// PendingIntent with the same request code and intent.
		assertTrue(longPress(9));
		assertTrue(AppPreferences.getProgramNotifications(app()).isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(shown(9, R.id.timerImage));
	}

	// job 4: no server gives the no-internet message, a guide the parser cannot read the no-programmes one
	@Test
	public void failedGuideShowsMessage() throws Exception
	{
		try
		{
			TestServer.stop();
			assertInfo(R.string.no_internet);
			controller.pause().stop().destroy();
			// The broken guide goes into a copy, so TestServer.DATA keeps the good one; the
			// mismatched end tag makes the parse fail.
			Path data = copyData();
			Files.writeString(data.resolve("epg/SAT7A.xml"), "<guide><programme></guide>");
			TestServer.start(data.toString());
			assertInfo(R.string.no_videos);
		}
		finally
		{
			TestServer.start(TestServer.DATA);
		}
	}

	// rule under jobs 1 and 4: downloaded once, then read from the file for 72 h, then downloaded again only if changed;
	// an error status keeps the file and the last fetch time
	@Test
	public void fetcherCachesGuide() throws Exception
	{
		// Fixes the channel whose guide file, SAT7A.xml, the steps below expect.
		MainActivity.CHANNEL = Channel.SAT7_ARABIC;
		Path data = copyData();
		try
		{
			TestServer.start(data.toString());
			// With no file yet, the server is checked and the guide downloaded and kept in the
			// app's files.
			assertEquals("check download", fetch());
			assertTrue(Arrays.asList(app().fileList()).contains("SAT7A.xml"));
			TestServer.stop();
			assertEquals("", fetch());
			TestServer.start(data.toString());
			AppPreferences.setEpgLastFetchTimestampToPreferences(app(), System.currentTimeMillis() - 73 * 3600000L);
			assertEquals("check", fetch());
			Path xml = data.resolve("epg/SAT7A.xml");
			// Changing the server file's modification time, here to an hour earlier, makes the
			// next check download it.
			Files.setLastModifiedTime(xml, FileTime.fromMillis(Files.getLastModifiedTime(xml).toMillis() - 3600000));
			assertEquals("check download", fetch());
			Files.delete(xml);
			long fetched = System.currentTimeMillis() - 73 * 3600000L;
			AppPreferences.setEpgLastFetchTimestampToPreferences(app(), fetched);
			assertEquals("check", fetch());
			assertEquals(fetched, AppPreferences.getEpgLastFetchTimestampFromPreferences(app()));
		}
		finally
		{
			TestServer.start(TestServer.DATA);
		}
	}

	// rule under jobs 1-3: a UTC start lands on its instant in a zone with summer time, winter and summer; dates run on past midnight, each day's first entry is marked, time ids keep the order, now is the entry spanning it
	@Test
	public void epgDataFixesDatesAndFindsNow()
	{
		// A start earlier than the one before moves to the next day, so 01:00 after 22:00 lands on
		// the 2nd and is that day's first entry.
		List<EpgEntry> entries = data("2026-01-01", "22:00:00", "01:00:00", "04:00:00").getEpgEntries();
		SimpleDateFormat format = new SimpleDateFormat("dd HH:mm", Locale.ENGLISH);
		List<String> seen = new ArrayList<String>();
		for (EpgEntry e : entries)
			seen.add(format.format(e.getCalendar().getTime()) + " " + e.isFirst());
		assertEquals(Arrays.asList("01 22:00 true", "02 01:00 true", "02 04:00 false"), seen);
		assertTrue(0 < entries.get(0).getTimeId() && entries.get(0).getTimeId() < entries.get(1).getTimeId()
				&& entries.get(1).getTimeId() < entries.get(2).getTimeId());
		assertNull(new EpgData(entries).findEntryShowingNow());
		// Each start is earlier than the last, so they fall on yesterday 23:00, today 22:00 and
		// tomorrow 21:00, and the test expects the present between two of them.
		EpgEntry now = data(LocalDate.now().minusDays(1).toString(), "23:00:00", "22:00:00", "21:00:00").findEntryShowingNow();
		long time = System.currentTimeMillis();
		assertTrue(now.getCalendar().getTimeInMillis() < time && time < now.getNextEntry().getCalendar().getTimeInMillis());
		TimeZone zone = TimeZone.getDefault();
		// Asia/Beirut moves its clock for summer, so January and July both map 12:00 UTC to the
		// right instant only if each date's own offset is used.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Beirut"));
		try
		{
			for (String date : new String[] { "2026-01-15", "2026-07-15" })
				assertEquals(Instant.parse(date + "T12:00:00Z").getEpochSecond(),
						data(date, "12:00:00").getEpgEntries().get(0).getCalendar().getTimeInMillis() / 1000);
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	// rule under jobs 1 and 4: English texts when English is stored, the channel language's otherwise; missing texts "";
	// a programme without date and start is a parse error
	@Test
	public void parserPicksLanguage() throws Exception
	{
		MainActivity.CHANNEL = Channel.SAT7_ARABIC;
		String xml = "<guide>\n<programme date=\"2026-01-01\" start=\"01:00:00\" image=\"a.png\">\n"
				+ "<Arabic><programTitle> مرحبا </programTitle><episodeTitle>حلقة</episodeTitle></Arabic>\n"
				+ "<English><programTitle>Hello</programTitle><programDescription>About</programDescription></English>\n"
				+ "</programme><programme date=\"2026-01-01\" start=\"02:00:00\"><English/><Arabic/></programme></guide>";
		// English gives Hello, no episode title, About and no episode description; the second
		// programme's empty elements give four empty texts.
		assertEquals("[Hello||About|, |||]", parse("en", xml));
		assertEquals("[مرحبا|حلقة||, |||]", parse("ar", xml));
		// A bare programme has no date or start, so building its entry fails and the parser
		// rethrows that as XmlPullParserException.
		assertThrows(XmlPullParserException.class, () -> parse("en", "<guide><programme/></guide>"));
	}

	ListView guide(String language)
	{
		launch(language);
		list = MainActivity.epgFragment.mEpgListFragment.getListView();
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * Draws a fresh row view, so the result follows the adapter's current state rather than what
	 * is on screen.
	 */
	boolean shown(int row, int id)
	{
		return list.getAdapter().getView(row, null, list).findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String day(int plus)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		return new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH).format(c.getTime());
	}

	/**
	 * Fails if the button is hidden, then returns the list's top row once the click's work has
	 * run.
	 */
	int click(int button)
	{
		View view = activity.findViewById(button);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		idle();
		return list.getFirstVisiblePosition();
	}

	/**
	 * Calls the listener directly with no view, since toggleReminder uses only the row's entry.
	 */
	boolean longPress(int row)
	{
		boolean done = list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		idle();
		return done;
	}

	void assertInfo(int message)
	{
		launch("en");
		TextView info = (TextView) activity.findViewById(R.id.textViewInfoEpg);
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals(app().getString(message), info.getText().toString());
		assertEquals(View.GONE, MainActivity.epgFragment.mEpgListFragment.getView().getVisibility());
	}

	static Path copyData() throws Exception
	{
		Path dir = Files.createTempDirectory(Path.of("target"), "tepg");
		// The trailing "/." makes cp copy the contents of DATA, hidden files included, into the
		// fresh directory, which the tests then alter.
		assertEquals(0, new ProcessBuilder("cp", "-r", TestServer.DATA + "/.", dir.toString()).start().waitFor());
		return dir;
	}

	static String fetch()
	{
		EpgDataFetcher fetcher = new EpgDataFetcher(app());
		EpgDataFetcher.FetchInfo info = fetcher.new FetchInfo();
		// Built as the loader builds it; every step must still yield all sixteen programmes, and
		// the returned words name the flags the fetch set.
		info.tryQuickFetch = true;
		assertEquals(16, fetcher.fetchEpgData(info).getEpgEntries().size());
		return ((info.checkServerForNewEpg ? "check " : "") + (info.fetchEpgFromServer ? "download" : "")).trim();
	}

	/**
	 * Every entry gets the same date and uses its start as its title; EpgData then spreads them
	 * over days.
	 */
	static EpgData data(String date, String... starts)
	{
		List<EpgEntry> entries = new ArrayList<EpgEntry>();
		for (String start : starts)
			entries.add(new EpgEntry("", start, "", "", "", date, start));
		return new EpgData(entries);
	}

	static String parse(String language, String xml) throws Exception
	{
		// Stored first, since EpgXmlParser picks its language in its constructor.
		AppPreferences.setAppLocaleInPreferences(app(), language);
		List<String> seen = new ArrayList<String>();
		for (EpgEntry e : new EpgXmlParser(app()).parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))))
			seen.add(e.getProgramTitle() + "|" + e.getEpisodeTitle() + "|" + e.getProgramDescription() + "|" + e.getEpisodeDescription());
		return seen.toString();
	}
}
