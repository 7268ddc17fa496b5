package org.fenrorex.sat7arabic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the programme guide inside {@link FragmentEpg}: loads it in the background, marks the programme showing
 * now, moves between days and sets reminders for programmes still to come.
 */
public class EpgListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<EpgData>
{
	private EpgListAdapter mAdapter;
	private FragmentEpg mParentFragment = null;
	private final Handler mHandler = new Handler();

	/**
	 * Moves the "showing now" mark, and the Live page, on to the next programme when the current one ends.
	 */
	private final Runnable mNextProgramRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			showingNowChanged(mAdapter.getEpgData());
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mAdapter = new EpgListAdapter(getActivity());
		setListAdapter(mAdapter);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				return toggleReminder(mAdapter.getItem(position));
			}
		});
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		mAdapter.itemClicked(v, mAdapter.getItem(position), position);
	}

	@Override
	public Loader<EpgData> onCreateLoader(int id, Bundle args)
	{
		return new EpgListLoader(getActivity());
	}

	/**
	 * A connection error shows the no-internet message; a parse error or an empty guide the no-programmes one.
	 */
	@Override
	public void onLoadFinished(Loader<EpgData> loader, EpgData data)
	{
		if (data instanceof EmptyEpgData)
		{
			if (((EmptyEpgData) data).mErrorCode == EmptyEpgData.ERROR_CONNECTION)
				mParentFragment.setNoInternetMessageVisibilty(true);
			else
				mParentFragment.setNoVideosFoundMessageVisibility(true);
			return;
		}
		if (data.getEpgEntries().isEmpty())
		{
			mParentFragment.setNoVideosFoundMessageVisibility(true);
			return;
		}

		mParentFragment.setNoVideosFoundMessageVisibility(false);
		mAdapter.setEpgData(data);
		showingNowChanged(data);
		getListView().setSelection(mAdapter.findCurrentProgramPosition());
	}

	@Override
	public void onLoaderReset(Loader<EpgData> loader)
	{
		mAdapter.resetAdapter();
	}

	private void showingNowChanged(EpgData data)
	{
		mHandler.removeCallbacks(mNextProgramRunnable);
		EpgEntry showingNow = data.findEntryShowingNow();
		mAdapter.notifyDataSetChanged();
		if (showingNow == null)
			return;

		if (MainActivity.watchLiveFragment != null)
			MainActivity.watchLiveFragment.justFetchedEpg(data);
		mHandler.postDelayed(mNextProgramRunnable, showingNow.getTimeToNextProgramInSeconds() * 1000L);
	}

	void setParentFragment(FragmentEpg parentFragment)
	{
		mParentFragment = parentFragment;
	}

	/**
	 * Scrolls to the first programme of the day before the one at the top of the list.
	 */
	void prevClicked()
	{
		int dayStart = mAdapter.findPrevDay(getListView().getFirstVisiblePosition());
		getListView().setSelection(dayStart > 0 ? mAdapter.findPrevDay(dayStart - 1) : 0);
	}

	/**
	 * Scrolls to the first programme of the day after the one at the top of the list, if the guide has one.
	 */
	void nextClicked()
	{
		int position = mAdapter.findNextDay(getListView().getFirstVisiblePosition());
		if (position >= 0)
			getListView().setSelection(position);
	}

	/**
	 * Offers the guide's days, as their date headers show them, and scrolls to the chosen one.
	 */
	void calendarButtonClicked()
	{
		final List<Integer> positions = new ArrayList<Integer>();
		List<String> days = new ArrayList<String>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			if (mAdapter.getItem(i).isFirst())
			{
				positions.add(i);
				days.add(dateFormat.format(mAdapter.getItem(i).getCalendar().getTime()));
			}
		}

		new AlertDialog.Builder(getActivity()).setItems(days.toArray(new String[days.size()]),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						getListView().setSelection(positions.get(which));
					}
				}).show();
	}

	/**
	 * Selects the programme after the one showing now (the Live page's "up next" row) and scrolls to it.
	 */
	void selectNextProgram()
	{
		EpgData data = mAdapter.getEpgData();
		if (data == null || data.getEntryShowingNow() == null)
			return;

		EpgEntry next = data.getEntryShowingNow().getNextEntry();
		int position = mAdapter.getPosition(next);
		mAdapter.itemClicked(null, next, position);
		getListView().setSelection(position);
	}

	/**
	 * Sets or removes the reminder of a programme still to come: its time id is stored with the others, and an
	 * alarm at its start time has {@link AlarmReceiver} post a notification.
	 */
	private boolean toggleReminder(EpgEntry entry)
	{
		if (!entry.isInFuture())
			return false;

		Context context = getActivity();
		int timeId = entry.getTimeId();
		Intent intent = new Intent(context, AlarmReceiver.class)
				.putExtra(AlarmReceiver.NOTIFICATION_TITLE, entry.getTitle())
				.putExtra(AlarmReceiver.NOTIFICATION_TEXT,
						new SimpleDateFormat("H:mm", Locale.getDefault()).format(entry.getCalendar().getTime()));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, timeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (mAdapter.mNotifications.remove(timeId))
		{
			alarmManager.cancel(pendingIntent);
		}
		else
		{
			mAdapter.mNotifications.add(timeId);
			alarmManager.set(AlarmManager.RTC_WAKEUP, entry.getCalendar().getTimeInMillis(), pendingIntent);
		}
		AppPreferences.setProgramNotifications(context, mAdapter.mNotifications);
		mAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Loads the guide through {@link EpgDataFetcher}, using a cached guide when it is recent enough, and fetches
	 * each programme's image into {@link WebImageCache} off the UI thread.
	 */
	static class EpgListLoader extends AsyncTaskLoader<EpgData>
	{
		EpgData mEpgData;

		EpgListLoader(Context context)
		{
			super(context);
		}

		@Override
		public EpgData loadInBackground()
		{
			EpgDataFetcher fetcher = new EpgDataFetcher(getContext());
			EpgDataFetcher.FetchInfo fetchInfo = fetcher.new FetchInfo();
			fetchInfo.tryQuickFetch = true;
			EpgData data = fetcher.fetchEpgData(fetchInfo);
			if (!(data instanceof EmptyEpgData))
			{
				for (EpgEntry entry : data.getEpgEntries())
					WebImageCache.SINGLETON.getThumbnailImage(entry.getImageLink());
			}
			return data;
		}

		@Override
		public void deliverResult(EpgData data)
		{
			mEpgData = data;
			super.deliverResult(data);
		}

		@Override
		protected void onStartLoading()
		{
			if (mEpgData != null)
				deliverResult(mEpgData);
			else
				forceLoad();
		}
	}
}
