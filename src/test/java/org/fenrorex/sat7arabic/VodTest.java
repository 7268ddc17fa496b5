package org.fenrorex.sat7arabic;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VodTest extends AppTestBase
{
	FragmentVod vod;
	ListView list;

	/** Launches in English and waits for the first page of the On-demand list. */
	VideoListAdapter firstPage()
	{
		launch("en");
		vod = MainActivity.vodFragment;
		list = vod.mVideoListFragment.getListView();
		VideoListAdapter a = (VideoListAdapter) vod.mVideoListFragment.getListAdapter();
		waitFor(() -> a.getCount() > 0);
		return a;
	}

	/** The titles of the rows, the "Loading…" footer included. */
	static List<String> titles(List<String> rows)
	{
		List<String> t = new ArrayList<String>();
		for (String row : rows)
			t.add(row.split(" \\| ")[0]);
		return t;
	}

	/** The titles drawn once the search the action starts has loaded. */
	List<String> after(Runnable action)
	{
		LoaderManager lm = vod.mVideoListFragment.getLoaderManager();
		Loader<?> before = lm.getLoader(0);
		action.run();
		waitFor(() -> lm.getLoader(0) != before && list.getFooterViewsCount() == 0);
		return titles(rows(list));
	}

	void search(String query)
	{
		View open = activity.findViewById(R.id.imageButtonSearch);
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		idleFor(1000);
		assertEquals(View.VISIBLE, vod.mSearchBar.getVisibility());
		vod.mSearchQueryTextView.setText(query);
		vod.getView().findViewById(R.id.buttonSearch).performClick();
	}

	// Job 1: the 10 newest videos first, the next page once the last row is drawn, then no more.
	@Test
	public void listsNewestVideosAndPagesAtEnd()
	{
		firstPage();
		List<String> page = rows(list);
		assertEquals("Community Report: Cairo | Local news from Cairo: schools, churches and hospitals.", page.get(0));
		assertEquals(asList("Community Report: Cairo", "Headlines in Review", "Weekly Bulletin: December Week 1",
				"Evening Praise Live", "Youth Worship Night", "Morning Devotion", "Oud Session", "Story Time: The Lost Sheep",
				"Kids Choir Rehearsal", "Talk Show: Family Matters", "Loading…"), titles(page));
		waitFor(() -> list.getFooterViewsCount() == 0);
		Loader<?> second = vod.mVideoListFragment.getLoaderManager().getLoader(0);
		List<String> all = titles(rows(list));
		assertEquals(13, all.size());
		assertEquals(asList("Drawing Club, Episode 4", "Documentary: Ancient Churches of Egypt", "Christmas Concert from Beirut"),
				all.subList(10, 13));
		assertEquals(second, vod.mVideoListFragment.getLoaderManager().getLoader(0));
	}

	// Job 2: a category, then a query within it, narrow the list; no match shows "no videos" until a
	// search finds some again.
	@Test
	public void categoryAndSearchNarrowList()
	{
		firstPage();
		MainActivity.mViewPager.setCurrentItem(1);
		assertEquals(asList("Evening Praise Live", "Christmas Concert from Beirut", "Oud Session", "Youth Worship Night"),
				after(() -> vod.categoriesSpinner.setSelection(1)));
		assertEquals("Music", vod.categoriesSpinner.getSelectedItem());
		assertEquals(asList("Christmas Concert from Beirut"), after(() -> search("Christmas")));
		// "news" matches 3 videos, none of them music: the picked category still applies
		assertEquals(asList(), after(() -> search("news")));
		TextView info = (TextView) vod.getView().findViewById(R.id.textViewInfoVod);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(app().getString(R.string.no_videos), info.getText().toString());
		assertEquals(View.GONE, vod.mVideoListFragment.getView().getVisibility());
		assertEquals("Community Report: Cairo", after(() -> vod.categoriesSpinner.setSelection(0)).get(0));
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, vod.mVideoListFragment.getView().getVisibility());
		waitFor(() -> list.getFooterViewsCount() == 0); // the next page drawing asked for
	}

	// Job 3: a tap plays the video in YouTube, or says no player is there.
	@Test
	public void tapPlaysVideoOrToastsNoPlayer()
	{
		VideoListAdapter a = firstPage();
		list.performItemClick(a.getView(0, null, list), 0, 0);
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("vnd.youtube:Ps0hM5sVn9J", play.getDataString());
		shadowOf(app()).checkActivities(true);
		list.performItemClick(a.getView(1, null, list), 1, 1);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(app().getString(R.string.no_youtube_player), ShadowToast.getTextOfLatestToast());
	}

	// Job 4: offline the page says so and runs no search, even once the categories arrive.
	@Test
	public void offlineShowsNoInternetAndDoesNotSearch()
	{
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch("en");
		vod = MainActivity.vodFragment;
		waitFor(() -> AppData.mCategoriesKey.size() == 4);
		idleFor(1000);
		assertEquals(4, vod.categoriesSpinner.getCount());
		TextView info = (TextView) vod.getView().findViewById(R.id.textViewInfoVod);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(app().getString(R.string.no_internet), info.getText().toString());
		assertEquals(0, vod.mVideoListFragment.getListAdapter().getCount());
	}
}
