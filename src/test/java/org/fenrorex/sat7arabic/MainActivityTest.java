/*
 * Checks MainActivity through Robolectric: the first-launch language choice, splash timing, page
 * titles with each page's toolbar buttons, the menu dialog, the settings dialog, the hidden
 * test-mode switch and the crash handler. The helpers alert() and click() run pending main-looper
 * work first, so whatever a click posted has run before the latest dialog or view state is read.
 * The default uncaught-exception handler is saved before each test and put back after it, since
 * the app installs its own handler and a replaced one would stay in place for later tests in the
 * same JVM.
 */
package org.fenrorex.sat7arabic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase
{
	Thread.UncaughtExceptionHandler ueh;

	@Before
	public void saveHandler()
	{
		ueh = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(ueh);
	}

	static AlertDialog alert()
	{
		idle();
		// Casts the newest dialog, so a test fails with ClassCastException if the latest one is
		// not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String items()
	{
		// The item labels as one string, e.g. "[English, العربية]".
		return Arrays.toString(shadowOf(alert()).getItems());
	}

	void click(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	// first launch: language dialog, confirmation, cancel stores nothing, OK stores and restarts in Arabic
	@Test
	public void firstLaunchAsksLanguage()
	{
		launch(null);
		assertEquals("[English, العربية]", items());
		shadowOf(alert()).clickOnItem(1);
		assertEquals(app().getString(R.string.msg_change_lang_en_ar), shadowOf(alert()).getMessage());
		// Cancelling the confirmation must store no language, which the next launch proves by
		// asking again.
		alert().cancel();
		idle();
		assertFalse(AppPreferences.hasAppLocaleInPreferences(app()));
		// Tears the activity down fully before launching a second time.
		controller.pause().stop().destroy();
		launch(null);
		shadowOf(alert()).clickOnItem(1);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("ar", AppPreferences.getAppLocaleFromPreferences(app()));
		restarted();
		assertEquals("البث المباشر", MainActivity.mViewPager.getAdapter().getPageTitle(0));
	}

	// main screen: splash for 3 s, page titles, each page's toolbar buttons
	@Test
	public void mainScreenShowsSplashPagesAndButtons()
	{
		AppPreferences.setAppLocaleInPreferences(app(), "en");
		// The moment the splash should go; e.g. with the 3000 ms length and an uptime of 100 at
		// start, end is 3100, the first idleFor advances to 3099 (splash still shown) and
		// idleFor(1) reaches 3100 (splash gone).
		long end = SystemClock.uptimeMillis() + SplashScreenFragment.SPLASH_DISPLAY_LENGTH;
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		idleFor(end - 1 - SystemClock.uptimeMillis());
		Fragment splash = activity.getSupportFragmentManager().findFragmentByTag("SplashScreen");
		assertTrue(splash.isVisible() && splash.getView().isShown());
		idleFor(1);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreen"));
		String[] titles = { "Live", "On Demand", "Programme Guide", "Contact" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], MainActivity.mViewPager.getAdapter().getPageTitle(i));
		int[] ids = { R.id.imageButtonSettings, R.id.imageButtonSearch, R.id.imageButtonCalendar,
				R.id.imageButtonPrev, R.id.imageButtonNext, R.id.imageButtonPlay, R.id.imageButtonMenu };
		// The page on which each button of ids shows; -1 marks the menu button, visible on every
		// page.
		int[] pageOf = { 0, 1, 2, 2, 2, 2, -1 };
		// Page 0 comes last so every page, the starting one included, is entered from another
		// page.
		for (int p : new int[] { 1, 2, 3, 0 })
		{
			MainActivity.mViewPager.setCurrentItem(p);
			for (int j = 0; j < ids.length; j++)
				assertEquals(p + "/" + j, pageOf[j] == p || pageOf[j] < 0,
						activity.findViewById(ids[j]).getVisibility() == View.VISIBLE);
		}
	}

	// menu: button and menu key open it, page items switch pages, language item changes language
	@Test
	public void menuSwitchesPagesAndLanguage()
	{
		launch("en");
		for (int p : new int[] { 1, 2, 3, 0 })
		{
			click(R.id.imageButtonMenu);
			assertEquals("[Live, On Demand, Programme Guide, Contact, Language]", items());
			shadowOf(alert()).clickOnItem(p);
			// Leaves the page switch 300 ms of looper time before the pager is checked.
			idleFor(300);
			assertEquals(p, MainActivity.mViewPager.getCurrentItem());
		}
		// The hardware menu key must open the same dialog as the button.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 4, Language, replaces the menu with the language list.
		shadowOf(alert()).clickOnItem(4);
		assertEquals("[English, العربية]", items());
		shadowOf(alert()).clickOnItem(1);
		assertEquals("ar", AppPreferences.getAppLocaleFromPreferences(app()));
		restarted();
	}

	// settings dialog: shows the stored language; a change stores it and restarts, no change just closes
	@Test
	public void settingsDialogChangesLanguage()
	{
		launch("en");
		click(R.id.imageButtonSettings);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d.findViewById(R.id.radioButtonEnglish)).isChecked());
		d.findViewById(R.id.radioButtonOther).performClick();
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals("ar", AppPreferences.getAppLocaleFromPreferences(app()));
		restarted();
		click(R.id.imageButtonSettings);
		d = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d.findViewById(R.id.radioButtonOther)).isChecked());
		// OK with the stored language unchanged only closes the dialog, with no restart.
		d.findViewById(R.id.dialogButtonOK).performClick();
		idle();
		assertFalse(activity.isFinishing() || d.isShowing());
	}

	// test mode: seven menu openings with gaps of at most 3 s toggle it; a longer gap starts the count again
	// (app classes read the real clock, so no looper work between openings)
	@Test
	public void menuOpenedSevenTimesTogglesTestMode() throws Exception
	{
		launch("en");
		View menu = activity.findViewById(R.id.imageButtonMenu);
		// Four openings, then a gap over 3 s that starts the count again, then six more: one short
		// of seven.
		for (int i = 0; i < 10; i++)
		{
			if (i == 4)
				Thread.sleep(3100);
			menu.performClick();
		}
		assertFalse(AppPreferences.getTestModeFromPreferences(app()) || activity.isFinishing());
		// The seventh opening within the window switches test mode on.
		menu.performClick();
		idle();
		assertTrue(AppPreferences.getTestModeFromPreferences(app()));
		assertTrue(ShadowToast.showedToast("Enabled Test Mode"));
		restarted();
		assertEquals(Channel.SAT7_TEST, MainActivity.CHANNEL);
		assertTrue(ShadowToast.showedToast("Running in TEST MODE"));
		// This phone number comes from the test channel's app info, so the restarted app downloads
		// from the test channel.
		waitFor(() -> "+10000000009".equals(AppData.mPhone));
	}

	// crash handler: deletes stored files, then hands over to the handler that was there before
	@Test
	public void crashHandlerDeletesFilesAndDelegates() throws Exception
	{
		Object[] seen = new Object[2];
		Thread.UncaughtExceptionHandler before = (t, e) ->
		{
			seen[0] = t;
			seen[1] = e;
		};
		Thread.setDefaultUncaughtExceptionHandler(before);
		launch("en");
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// The app has put its own handler in place of the one set above.
		assertNotSame(before, h);
		// Leaves one stored file for the handler to delete.
		app().openFileOutput("stored", 0).close();
		Thread t = new Thread();
		RuntimeException e = new RuntimeException();
		// Called directly rather than by throwing, so no thread dies during the test.
		h.uncaughtException(t, e);
		assertEquals(0, app().fileList().length);
		// The earlier handler must receive exactly this thread and this exception.
		assertArrayEquals(new Object[] { t, e }, seen);
	}
}
