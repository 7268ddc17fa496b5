/*
 * Builds the home screen as a fixed four-row list: live video, live audio, the next program in the
 * guide and the first on-demand video. Tapping a row starts MyPlayerActivity with the matching
 * stream URL from AppData, moves the pager to the guide with the next program selected, or plays
 * the on-demand entry through Utils.playVideoWithYouTube. Rows show a logo until justFetchedEpg or
 * justFetchedVod deliver data. Those methods hand the data to the adapter through a post to the UI
 * thread, which then redraws the list. onViewCreated also starts FetchAppDataTask to load the
 * app's data.
 */
package org.fenrorex.sat7arabic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fenrorex.sat7arabic.myplayer.MyPlayerActivity;

/**
 * Fragment that appears when Home is selected
 */
public class FragmentHome extends Fragment {

    private ListView mListView;
    private MyArrayAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_watchlive, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) getView().findViewById(R.id.HomeListView);
        mAdapter = new MyArrayAdapter(mListView.getContext(), R.layout.home_list_item);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These positions follow the fixed row order in MyArrayAdapter.getView: 0 is
                // video, 1 is audio, 2 is the next program and 3 is on-demand.
                if (position == 0)
                    playStream(false);
                else if (position == 1)
                    playStream(true);
                else if (position == 2) {
                    // Reaches the guide through static fields on MainActivity, so its EPG fragment
                    // and pager must exist before this row is tapped. Pager page 2 is assumed to
                    // be the guide.
                    MainActivity.epgFragment.mEpgListFragment.selectNextProgram();
                    MainActivity.mViewPager.setCurrentItem(2);

                } else if (position == 3) {
                    // Tapping the on-demand row does nothing until a video has been fetched.
                    if (mAdapter.vodEntry != null)
                        Utils.playVideoWithYouTube(mListView.getContext(), mAdapter.vodEntry);
                }
            }
        });

        // fetch app's data
        FetchAppDataTask fadt = new FetchAppDataTask(getActivity());
        fadt.executeFetch();
    }

    /**
     * The "content_type" extra is 2 for video and 3 for audio. "test_mode" is true only when the
     * channel is SAT7_TEST.
     */
    void playStream(boolean audioOnly) {
        Map<String, String> params = new HashMap<>();
        params.put("Hour", "" + GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY));

        String streamUrl;
        int streamType;
        if (!audioOnly) {
            streamUrl = AppData.mStreamUrl;
            params.put("Type", "Video");
            streamType = 2;
        } else {
            streamUrl = AppData.mStreamUrlAudio;
            params.put("Type", "Audio");
            streamType = 3;
        }
        // With no URL from AppData, the user gets a Toast, nothing is logged and the player is not
        // started.
        if (streamUrl == null) {
            Toast.makeText(getActivity(), "Unable to find stream", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("SAT7", "*** playStream: " + streamUrl);
        FlurryAgent.logEvent("Play.Live", params);
        startActivity(new Intent(getActivity(), MyPlayerActivity.class).setData(Uri.parse(streamUrl))
                .putExtra("content_id", "SAT7STREAM").putExtra("content_type", streamType)
                .putExtra("test_mode", (MainActivity.CHANNEL == Channel.SAT7_TEST)));
    }

    public void justFetchedVod(VideoData videoData) {
        // Only the first non-empty result is used; once vodFetched is true, later results are
        // ignored.
        if (videoData == null || videoData.getVideosList() == null || videoData.getVideosList().size() == 0 || mAdapter.vodFetched)
            return;

        // The first video in the list becomes the on-demand row. The adapter change is posted to
        // the view's message queue so that it runs on the UI thread.
        final VideoEntry first = videoData.getVideosList().get(0);

        // run (again) on UI thread
        getView().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setVod(first);
            }
        });
    }

    public void justFetchedEpg(final EpgData epgData) {
        // This update is also posted to the UI thread. Unlike justFetchedVod, every call replaces
        // the current entry.
        mListView.post(new Runnable() {
            public void run() {
                mAdapter.setEpgEntryShownNow(epgData.getEntryShowingNow());
            }
        });
    }

    class MyArrayAdapter extends ArrayAdapter<String> {
        private final LayoutInflater mInflater;
        /**
         * Row heights in pixels, converted from dp using the screen density; at density 2.0, 110
         * dp gives 220 px and 90 dp gives 180 px.
         */
        final int HEIGHT_110 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        final int HEIGHT_90 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

        /**
         * These flags are set once data arrives. Until they are true, getView shows the logo and
         * leaves the title empty.
         */
        boolean epgFetched, vodFetched;
        EpgEntry epgEntryNow;
        VideoEntry vodEntry;

        public MyArrayAdapter(Context context, int resource) {
            // The four strings only give the adapter a count of four rows. getView never reads
            // them and draws each row by its position.
            super(context, resource, new String[] {"1", "2", "3", "4"});
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setEpgEntryShownNow(EpgEntry epgEntryNow) {
            this.epgEntryNow = epgEntryNow;
            epgFetched = true;
            // mAdapter is this same adapter, so this call redraws the list with the new entry.
            mAdapter.notifyDataSetChanged();
        }

        public void setVod(VideoEntry vodEntry) {
            this.vodEntry = vodEntry;
            vodFetched = true;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get a View that displays the list item at the specified position
            View view = mInflater.inflate(R.layout.home_list_item, parent, false);
            TextView headingTV = (TextView) view.findViewById(R.id.textHeading);
            TextView titleTV = (TextView) view.findViewById(R.id.textTitle);
            ImageView thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            ImageView playIV = (ImageView) view.findViewById(R.id.playButton);
            thumbnailIV.setVisibility(View.VISIBLE);

            int height = HEIGHT_110;

            switch (position) {
            case 0:
            case 1:
                playIV.setVisibility(View.VISIBLE);
                if (epgFetched) {
                    titleTV.setText(epgEntryNow.getTitle());
                    thumbnailIV.setImageDrawable(WebImageCache.SINGLETON.getThumbnailImage(epgEntryNow.getImageLink()));
                } else {
                    thumbnailIV.setImageResource(R.drawable.logo);
                }

                // Rows 0 and 1 show the same current program; only the heading and the play icon
                // differ.
                if (position == 1) {
                    playIV.setImageResource(R.drawable.audio);
                    headingTV.setText(getString(R.string.audio_only));
                } else
                    headingTV.setText(getString(R.string.now_showing));

                break;
            case 2:
                height = HEIGHT_90;
                // The heading first gets an empty time, which is replaced below once guide data is
                // present. The "H:mm" pattern does not pad the hour, so an entry starting at 09:05
                // shows "9:05".
                headingTV.setText(String.format(getString(R.string.up_next_at_X), ""));
                playIV.setVisibility(View.INVISIBLE);
                if (epgFetched) {
                    // This assumes the current entry always has a next entry once guide data is
                    // present.
                    EpgEntry nextEntry = epgEntryNow.getNextEntry();
                    titleTV.setText(nextEntry.getTitle());
                    thumbnailIV.setImageDrawable(WebImageCache.SINGLETON.getThumbnailImage(nextEntry.getImageLink()));
                    String hh_mm = (new SimpleDateFormat("H:mm", Locale.getDefault())).format(nextEntry.getCalendar().getTimeInMillis());
                    headingTV.setText(String.format(getString(R.string.up_next_at_X), hh_mm));
                } else {
                    thumbnailIV.setImageResource(R.drawable.logo);
                }
                break;
            case 3:
                headingTV.setText(getString(R.string.on_demand));
                playIV.setVisibility(View.VISIBLE);
                if (vodFetched) {
                    titleTV.setText(vodEntry.getTitle());
                    thumbnailIV.setImageDrawable(WebImageCache.SINGLETON.getThumbnailImage(vodEntry.getThumbnailUrl()));
                } else {
                    thumbnailIV.setImageResource(R.drawable.logo);
                }
                break;
            }

            // Applies full width and the chosen height: 90 dp for the next-program row and 110 dp
            // for the other rows.
            Utils.setViewDimensions(view, ViewGroup.LayoutParams.MATCH_PARENT, height);

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
