/*
 * Picks the first item of the dialog a first launch shows, confirms it, follows the restart, waits
 * for the guide, on-demand and contact lists to fill, then prints each of the pager's four pages.
 */
package org.fenrorex.sat7arabic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: runs MainActivity under Robolectric against the stand-in server as a first-time user
 * would, and prints what each screen shows. Not part of the test run: `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends AppTestBase
{
	@Test
	public void start()
	{
		launch(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		print(shadowOf(dialog).getTitle(), rows(dialog.getListView()));
		shadowOf(dialog).clickOnItem(0);
		idle();
		// The OK finishes the activity and starts a new MainActivity, which restarted() checks and
		// brings up.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		print(shadowOf(confirm).getTitle(), shadowOf(confirm).getMessage() + " [OK]");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		restarted();

		waitFor(() -> MainActivity.epgFragment.mEpgListFragment.getListAdapter().getCount() > 0
				&& MainActivity.vodFragment.mVideoListFragment.getListAdapter().getCount() > 0
				&& MainActivity.contactFragment.getListAdapter().getCount() > 0);
		// Lets main-looper work still queued after the lists filled run before anything is read.
		idleFor(100);
		Spinner categories = MainActivity.vodFragment.categoriesSpinner;
		// Ordered as the pager's pages, so one index selects the page and picks its list; page 1
		// is the one with the category spinner.
		ListView[] pages = { (ListView) MainActivity.watchLiveFragment.getView().findViewById(R.id.HomeListView),
				MainActivity.vodFragment.mVideoListFragment.getListView(),
				MainActivity.epgFragment.mEpgListFragment.getListView(), MainActivity.contactFragment.getListView() };
		for (int page = 0; page < pages.length; page++)
		{
			MainActivity.mViewPager.setCurrentItem(page);
			idle();
			print(MainActivity.mViewPager.getAdapter().getPageTitle(page), rows(pages[page]));
			if (page == 1)
				print("", "Category: " + categories.getSelectedItem() + " (" + categories.getCount() + " in all)");
		}
	}

	private static void print(CharSequence heading, Object lines)
	{
		System.out.println(heading);
		// A single value is wrapped in a one-element list, so one line and a list of rows print
		// alike.
		for (Object line : lines instanceof Iterable ? (Iterable<?>) lines : java.util.List.of(lines))
			System.out.println("    " + line);
	}
}
