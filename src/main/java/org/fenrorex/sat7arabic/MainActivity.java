package org.fenrorex.sat7arabic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

/**
 * Main Activity hosts the UI content pages and other cross-components such as dialogs that are available for the
 * user to interact with.
 * 
 * <br>
 * The selected language and the test mode status are stored through {@link AppPreferences}.
 * 
 */
public class MainActivity extends FragmentActivity
{

	/**
	 * Package name of the application.
	 */
	public static final String PACKAGE_NAME = MainActivity.class.getPackage().getName();

	public static final int DIALOG_MENU = 1000;

	/**
	 * Current channel of the application
	 */
	public static Channel CHANNEL;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public static ViewPager mViewPager;
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Image Buttons used by the application
	 */
	ImageButton mImageButtonCalendar, mImageButtonSearch, mImageButtonMenu, mImageButtonPlay, mImageButtonNext,
			mImageButtonPrev, mImageButtonSettings;
	PagerTitleStrip mTitleStrip;

	/**
	 * SplashScreen
	 */
	private SplashScreenFragment mSplashScreenFragment;
	private static final String TAG_SPLASH_SCREEN = "SplashScreen";
	Handler handler;
	private final FragmentManager mFragmentManager = getSupportFragmentManager();

	/**
	 * False from onStop until the next onResume. A fragment commit after the state is saved throws
	 * IllegalStateException, so the delayed splash removal checks this flag first.
	 */
	private boolean isTransactionSafe = true;

	/**
	 * Fragment instances for {@link MainActivity}
	 * 
	 * <br>
	 * There are four (4) page level fragments under the main content of the App:
	 * 
	 * <p>
	 * 1. {@link FragmentHome} WatchLive Page
	 * </p>
	 * 
	 * <p>
	 * 2. {@link FragmentVod} VOD Page
	 * </p>
	 * 
	 * <p>
	 * 3. {@link FragmentEpg} EPG data Page
	 * </p>
	 * 
	 * <p>
	 * 4. {@link FragmentContact} Contacts Page
	 * </p>
	 * 
	 * 
	 */
	public static FragmentEpg epgFragment = null;
	public static FragmentVod vodFragment = null;
	public static FragmentHome watchLiveFragment = null;
	public static FragmentContact contactFragment = null;

	Context mContext;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();

		// Captured before the replacement below so the new handler can delegate to it. If it were
		// read after setDefaultUncaughtExceptionHandler, the handler would call itself.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		// Find the active application channel
		if (AppPreferences.getTestModeFromPreferences(this))
		{
			// CHANNEL is static and read by the dialogs, listeners and Flurry setup, so it is set
			// before any of them run.
			CHANNEL = Channel.SAT7_TEST;
		}
		else
		{
			CHANNEL = Channel.SAT7_ARABIC;
		}

		// Give the image cache a context to work with.
		WebImageCache.SINGLETON.setContext(mContext);

		// Delete stored files before handing uncaught exceptions to the default handler
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				Utils.deleteFiles(mContext);
				androidDefaultUEH.uncaughtException(thread, e);
			}
		});

		// The locale is applied before setContentView so the layout inflates with the chosen
		// language. If nothing is stored yet, only the layout and the first-time language dialog
		// are shown, and the pager and buttons are never built. The choice then restarts the
		// activity.
		boolean showDialog = setApplicationLocale();
		if (showDialog)
		{
			setContentView(R.layout.activity_main);
			showLanguageDialog(true);
			return;
		}

		this.setContentView(R.layout.activity_main);
		// Sets up Crashlytics through Fabric, and only on the normal path.
		initCrashlytics();

		// Create the adapter that will return a fragment for each sections
		mSectionsPagerAdapter = new SectionsPagerAdapter(mFragmentManager);

		// create the main view and the pager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With 4 pages, a limit of 5 keeps every page created while swiping.
		mViewPager.setOffscreenPageLimit(5);

		// Find and create different components of the App
		mImageButtonPrev = (ImageButton) findViewById(R.id.imageButtonPrev);
		mImageButtonNext = (ImageButton) findViewById(R.id.imageButtonNext);
		mImageButtonCalendar = (ImageButton) findViewById(R.id.imageButtonCalendar);
		mImageButtonSearch = (ImageButton) findViewById(R.id.imageButtonSearch);
		mImageButtonMenu = (ImageButton) findViewById(R.id.imageButtonMenu);
		mImageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);

		mImageButtonSettings = (ImageButton) findViewById(R.id.imageButtonSettings);

		mTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
		mTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		mTitleStrip.setTextSpacing(60);

		/*
		 * Show only the buttons that belong to the selected page and assign the actions of the Search, Menu,
		 * Calendar, Previous, Next, Play and Settings buttons.
		 */
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				setApplicationLocale();

				// Page 0 shows Settings, page 1 Search, page 2 Calendar/Prev/Next/Play, and page 3
				// none of them.
				if (position == 0)
				{
					// [SETTINGS] For FragmentHome
					mImageButtonSettings.setVisibility(View.VISIBLE);
				}
				else
				{
					mImageButtonSettings.setVisibility(View.GONE);
				}

				if (position == 1)
				{
					// [Search] For FragmentVod
					mImageButtonSearch.setVisibility(View.VISIBLE);
				}
				else
				{
					mImageButtonSearch.setVisibility(View.GONE);
				}

				if (position == 2)
				{
					// [Calendar - PREV - NEXT - PLAY] For FragmentEPG
					mImageButtonCalendar.setVisibility(View.VISIBLE);
					mImageButtonPrev.setVisibility(View.VISIBLE);
					mImageButtonNext.setVisibility(View.VISIBLE);
					mImageButtonPlay.setVisibility(View.VISIBLE);
				}
				else
				{
					mImageButtonCalendar.setVisibility(View.GONE);
					mImageButtonPrev.setVisibility(View.GONE);
					mImageButtonNext.setVisibility(View.GONE);
					mImageButtonPlay.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		mImageButtonSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The static fragment fields are set only once the adapter's getItem has created
				// that page, so each click checks for null.
				if (vodFragment != null)
				{
					vodFragment.toggleSearchBarVisibility();
				}
			}
		});

		mImageButtonMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMenuDialog();
			}
		});

		mImageButtonCalendar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (epgFragment != null)
				{
					epgFragment.calendarClicked();
				}
			}
		});

		mImageButtonNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (epgFragment != null)
				{
					epgFragment.nextClicked();
				}
			}
		});

		mImageButtonPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (epgFragment != null)
				{
					epgFragment.prevClicked();
				}
			}
		});

		mImageButtonPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Play is visible only on the EPG page, yet it starts the stream through the live
				// page's fragment.
				if (watchLiveFragment != null)
				{
					watchLiveFragment.playStream(false);
				}
			}
		});

		mImageButtonSettings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createPreferencesDialog(v.getContext());
			}
		});

		// LAUNCH the splash screen before opening the application
		showSplashScreen();

		// setup flurry analytics
		FlurryAgent.init(this, CHANNEL.getFlurryKey(getResources()));

		// If the application is running in test mode, let the user know about it
		if (CHANNEL == Channel.SAT7_TEST)
		{
			Toast.makeText(this, "Running in TEST MODE", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Initialize Crashlytics
	 */
	private void initCrashlytics()
	{
		Fabric.with(this, new Crashlytics());
	}

	private Thread.UncaughtExceptionHandler androidDefaultUEH;

	/**
	 * Display a splash screen on top of the pages and remove it after a short delay
	 */
	private void showSplashScreen()
	{
		// A recreated activity gets the earlier splash back from the fragment manager by tag. It
		// is reused rather than added a second time. Both branches schedule its removal after
		// SPLASH_DISPLAY_LENGTH ms.
		mSplashScreenFragment = (SplashScreenFragment) mFragmentManager.findFragmentByTag(TAG_SPLASH_SCREEN);
		if (mSplashScreenFragment == null)
		{
			mSplashScreenFragment = new SplashScreenFragment();

			// Add the fragment on top of all other views
			mFragmentManager.beginTransaction().add(android.R.id.content, mSplashScreenFragment, TAG_SPLASH_SCREEN)
					.commit();

			handler = new Handler();

			// display splash screen for 3 seconds
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// If the activity is stopped, the commit is skipped and
					// needToShowAgainLauncher stays true, so onResume schedules the removal again.
					if (isTransactionSafe)
					{
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
						fragmentTransaction.remove(mSplashScreenFragment).commit();
						needToShowAgainLauncher = false;
					}
				}
			}, SplashScreenFragment.SPLASH_DISPLAY_LENGTH);
		}
		else
		{
			handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (isTransactionSafe)
					{
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
						fragmentTransaction.remove(mSplashScreenFragment).commit();
						needToShowAgainLauncher = false;
					}
				}
			}, SplashScreenFragment.SPLASH_DISPLAY_LENGTH);
		}
	}

	/**
	 * Stays true until a removal commit has run. onResume uses it to reschedule the splash.
	 */
	private boolean needToShowAgainLauncher = true;

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reset before showSplashScreen so the newly scheduled removal is allowed to commit.
		isTransactionSafe = true;
		if (needToShowAgainLauncher)
			showSplashScreen();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Utils.checkInternetConnection(this);

	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Blocks commits and drops every pending runnable on the handler, including the splash
		// removal.
		isTransactionSafe = false;
		handler.removeCallbacks(null);
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The hardware menu key opens the same menu dialog as the menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			showMenuDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Switch to the page selected in the menu, or show the language dialog for the items after the pages
	 * 
	 * @param pageIndex
	 *            Index of the selected menu item
	 */
	public void gotoPage(final int pageIndex)
	{

		// Indices 0-3 are the four pager pages, matching getCount. Any higher menu index opens the
		// language dialog. The page switch runs 300 ms later on the title strip's queue.
		if (pageIndex < 4)
		{
			mTitleStrip.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mViewPager.setCurrentItem(pageIndex);
				}
			}, 300);

		}
		else
		{
			showLanguageDialog(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		showLanguageDialog(false);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown. The menu key is handled in onKeyDown
		// instead.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Runs before super so the stored locale replaces the locale of the incoming system
		// configuration.
		setApplicationLocale();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Apply the user's selected (or default) locale from preferences
	 * 
	 * @return true if no locale has been selected yet
	 */
	private boolean setApplicationLocale()
	{
		// English is used until a locale is stored. A true result means the first-time language
		// dialog is still needed.
		String locale = "en";
		boolean showDialog = true;
		if (AppPreferences.hasAppLocaleInPreferences(mContext))
		{
			locale = AppPreferences.getAppLocaleFromPreferences(mContext);
			showDialog = false;
		}

		Utils.setAppLocale(this, locale);
		return showDialog;
	}

	/**
	 * Restart current activity
	 */
	private void restartActivity()
	{
		// A fresh instance re-runs onCreate and so re-reads the locale and test mode preferences.
		finish();
		Intent i = new Intent(this, MainActivity.class);

		startActivity(i);
	}

	/**
	 * The menu dialog is used to navigate between the pages and to change the language.
	 */
	private void showMenuDialog()
	{
		MenuDialogFragment menuDialog = new MenuDialogFragment();
		menuDialog.setOnClickListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				gotoPage(which);
			}
		});
		menuDialog.show(getSupportFragmentManager(), "MyDialog");

		// toggle test mode if opened 7 times with at most 3 seconds between openings
		long currentTime = System.currentTimeMillis();
		testModeEnablerCounter++;
		if (currentTime - testModeEnablerTimer <= 3000L)
		{
			if (testModeEnablerCounter >= 7)
			{
				// toggle test mode
				boolean testMode = !AppPreferences.getTestModeFromPreferences(this);
				AppPreferences.setTestModeToPreferences(this, testMode);

				Toast.makeText(this, (testMode ? "Enabled" : "Disabled") + " Test Mode", Toast.LENGTH_LONG).show();

				restartActivity();
			}
		}
		else
		{
			testModeEnablerCounter = 1;
		}
		testModeEnablerTimer = currentTime;
	}

	// check test mode enabler
	private int testModeEnablerCounter = 0;
	private long testModeEnablerTimer = 0;

	private void showLanguageDialog(boolean isFirstTime)
	{
		// isFirstTime decides whether the choice goes through a confirmation dialog before it is
		// stored.
		LanguageDialogFragment dialogFragment = new LanguageDialogFragment();
		dialogFragment.setListener(new LanguageDialogListener(isFirstTime));
		dialogFragment.show(getSupportFragmentManager(), "language_dialog");
	}

	class LanguageDialogListener implements DialogInterface.OnClickListener
	{
		private String mLocaleCode = null;
		boolean mIsFirstTime;

		public LanguageDialogListener(boolean isFirstTime)
		{
			mIsFirstTime = isFirstTime;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which)
		{
			// Item 1 is the channel's own language and any other index is English. This follows
			// the language arrays, where [0] is English and [1] is the other language.
			mLocaleCode = which == 1 ? CHANNEL.getLocalCode() : "en";

			if (mIsFirstTime)
			{
				// On first launch nothing is stored until OK is pressed. If the alert is
				// cancelled, the next launch shows the language dialog again.
				showPostDialog();
			}
			else
			{
				// set the selected locale to preferences
				AppPreferences.setAppLocaleInPreferences(getBaseContext(), mLocaleCode);

				restartActivity();
			}
		}

		private void showPostDialog()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

			// The default branch covers both SAT7_ARABIC and SAT7_TEST.
			switch (CHANNEL)
			{
			case SAT7_TURK:
				builder.setTitle(R.string.language_en_tr);
				builder.setMessage(R.string.msg_change_lang_en_tr);
				break;

			case SAT7_PARS:
				builder.setTitle(R.string.language_en_fa);
				builder.setMessage(R.string.msg_change_lang_en_fa);
				break;

			default:
				builder.setTitle(R.string.language_en_ar);
				builder.setMessage(R.string.msg_change_lang_en_ar);
				break;
			}

			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					AppPreferences.setAppLocaleInPreferences(mContext, mLocaleCode);
					restartActivity();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	public void launchBarDialog()
	{
		ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setMax(2);
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);

	}

	/**
	 * Reached only from the settings button, which is wired up only after a locale is stored, so
	 * the preference exists here. Preferences are stored and the activity restarted only when the
	 * language actually changes. The dialog is dismissed either way.
	 */
	private void createPreferencesDialog(final Context context)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.preferences);
		dialog.setTitle(getString(R.string.preferences));

		// button to close the dialog
		Button btnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

		// get locale settings
		TextView textViewLanguage = (TextView) dialog.findViewById(R.id.textViewLanguage);
		final RadioGroup radioGroupLanguage = (RadioGroup) dialog.findViewById(R.id.radioGroupLanguage);
		RadioButton radioButtonEnglish = (RadioButton) dialog.findViewById(R.id.radioButtonEnglish);
		RadioButton radioButtonOther = (RadioButton) dialog.findViewById(R.id.radioButtonOther);

		String locale = AppPreferences.getAppLocaleFromPreferences(context);
		final boolean isEnglish = locale.equals("en");

		int textId = 0, arrayId = 0;
		switch (CHANNEL)
		{
		case SAT7_TURK:
			arrayId = R.array.sat7turk_languages;
			textId = R.string.language_en_tr;
			break;

		case SAT7_PARS:
			arrayId = R.array.sat7pars_languages;
			textId = R.string.language_en_fa;
			break;

		default: // SAT7_ARABIC
			arrayId = R.array.sat7arabic_languages;
			textId = R.string.language_en_ar;
			break;
		}

		textViewLanguage.setText(getText(textId));

		// Index 0 is English and index 1 is the channel's language, the same order used by the
		// language list dialog.
		String[] languages = getResources().getStringArray(arrayId);
		radioButtonEnglish.setText(languages[0]);
		radioButtonOther.setText(languages[1]);

		radioButtonEnglish.setChecked(isEnglish);
		radioButtonOther.setChecked(!isEnglish);

		btnOK.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// True means English is selected, which is the same sense as isEnglish.
				boolean newValue = radioGroupLanguage.getCheckedRadioButtonId() == R.id.radioButtonEnglish;

				if (isEnglish != newValue)
				{
					String locale = newValue ? "en" : MainActivity.CHANNEL.getLocalCode();
					AppPreferences.setAppLocaleInPreferences(context, locale);

					restartActivity();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// fragments

	public static class LanguageDialogFragment extends DialogFragment
	{

		/**
		 * Receives the clicked item index from the channel's language list.
		 */
		LanguageDialogListener mListener;

		void setListener(LanguageDialogListener listener)
		{
			mListener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// set the items to be displayed
			int arrayId = R.array.sat7arabic_languages;

			switch (CHANNEL)
			{
			case SAT7_TURK:
				arrayId = R.array.sat7turk_languages;
				builder.setTitle(R.string.language_en_tr);
				break;

			case SAT7_PARS:
				arrayId = R.array.sat7pars_languages;
				builder.setTitle(R.string.language_en_fa);
				break;

			// SAT7_TEST also falls through to the Arabic list.
			case SAT7_ARABIC:
			default: // SAT7_ARABIC
				arrayId = R.array.sat7arabic_languages;
				builder.setTitle(R.string.language_en_ar);
				break;
			}

			builder.setItems(arrayId, mListener);

			// create the alert dialog
			AlertDialog dialog = builder.create();
			return dialog;
		}
	}

	/**
	 * The clicked index of menu_dialog_items is forwarded as-is to the listener, which passes it
	 * to gotoPage.
	 */
	public static class MenuDialogFragment extends DialogFragment
	{

		DialogInterface.OnClickListener mListener;

		public void setOnClickListener(DialogInterface.OnClickListener listener)
		{
			mListener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// set the items to be displayed
			builder.setItems(R.array.menu_dialog_items, mListener);

			// create the alert dialog
			AlertDialog dialog = builder.create();
			return dialog;
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Each new fragment is also stored in its static field so the toolbar buttons can reach
		 * it. Positions 3 and above all give FragmentContact. page_number is 1-based, so position
		 * 0 gives 1.
		 */
		@Override
		public Fragment getItem(int position)
		{
			// getItem is called to instantiate the fragment for the given page.
			// The page number is passed to the fragment as its lone argument.
			Fragment fragment = null;

			switch (position)
			{
			case 0:
				fragment = watchLiveFragment = new FragmentHome();
				break;

			case 1:
				fragment = vodFragment = new FragmentVod();
				break;

			case 2:
				fragment = epgFragment = new FragmentEpg();
				break;

			default:
				fragment = contactFragment = new FragmentContact();
				break;
			}

			Bundle args = new Bundle();
			args.putInt("page_number", position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Show 4 total pages.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
			case 0:
				return getString(R.string.live);
			case 1:
				return getString(R.string.vod);
			case 2:
				return getString(R.string.program_guide);
			case 3:
				return getString(R.string.contact);
			}
			return null;
		}
	}
}
