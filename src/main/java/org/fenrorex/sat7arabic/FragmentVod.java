/*
 * Hosts the on-demand video list as a child fragment, together with a category dropdown, a search
 * bar and a message text shown in place of the list. Picking a category sets it on
 * VideoListFragment, clears the search text and, when online, reloads the list; the search button
 * sends the typed query instead. The dropdown stays empty until updateCategoriesSpinner copies the
 * category names from AppData in the app's language. The child calls back through
 * setParentFragment to toggle the no-videos and no-internet messages, which share one TextView.
 */
package org.fenrorex.sat7arabic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FragmentVod extends Fragment {

    TextView mInfoTextView;
    VideoListFragment mVideoListFragment;

    Spinner categoriesSpinner;
    ArrayAdapter<CharSequence> adapter;
    String selectedCategoryKey = null;

    // for search
    View mSearchBar;
    ImageButton mSearchButton;
    TextView mSearchQueryTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vod, container, false);
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The child fragment and the views all come from the inflated layout, so they are looked
        // up here. Every later method assumes they are set.
        mVideoListFragment = (VideoListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_video_list);

        mSearchButton = (ImageButton) view.findViewById(R.id.buttonSearch);
        mSearchBar = view.findViewById(R.id.search_bar);
        mSearchQueryTextView = (TextView) view.findViewById(R.id.searchQuery);
        mInfoTextView = (TextView) view.findViewById(R.id.textViewInfoVod);

        mVideoListFragment.setParentFragment(this);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the search with the typed text, dismisses the keyboard using the text
                // field's window token, and then toggles the search bar.
                String query = mSearchQueryTextView.getText().toString();
                mVideoListFragment.searchVideos(query);
                Utils.hideInputKeyboard(getActivity(), mSearchQueryTextView.getWindowToken());
                toggleSearchBarVisibility();
            }
        });

        // load categories
        categoriesSpinner = (Spinner) view.findViewById(R.id.spinnerCategory);
        adapter = new ArrayAdapter<CharSequence>(view.getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Apply the adapter to the spinner
        categoriesSpinner.setAdapter(adapter);


        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)              // index = 0 means "all categories"
                    mVideoListFragment.setCategory(null);
                else{
                    // Other positions look up the key at the same index in AppData.mCategoriesKey.
                    // That list must therefore stay aligned with the displayed names, including
                    // its entry at index 0.
                    mVideoListFragment.setCategory(AppData.mCategoriesKey.get(position));
                    // fire Flurry event
                    Map<String, String> params = new HashMap<>();
                    params.put("CategoryKey", AppData.mCategoriesKey.get(position));
                    FlurryAgent.logEvent("OnDemand.PickCategory", params);
                }

                mSearchQueryTextView.setText(""); // remove old search text when selecting new category

                // The automatic reload with a null query runs only when online. Offline, the
                // category is still stored for the next search.
                if(Utils.checkInternetConnection(getActivity())) {
                    mVideoListFragment.searchVideos(null);  // perform automatic search
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mVideoListFragment.setCategory(null);   // no category means "all categories"
            }

        });





        if(!Utils.checkInternetConnection(getActivity())){
            setNoInternetMessageVisibilty(true);
        }

        super.onViewCreated(view,savedInstanceState);
    }




    // update the dropdown list with latest categories
    public void updateCategoriesSpinner(){
        // Any locale other than "en" uses mCategoriesOther. An empty list leaves the dropdown
        // empty.
        String locale = AppPreferences.getAppLocaleFromPreferences(getActivity());
        CharSequence[] categories;
        if(!locale.equals("en")) {
            CharSequence[] temp = new CharSequence[AppData.mCategoriesOther.size()];
            categories = AppData.mCategoriesOther.toArray(temp);
        }else{
            CharSequence[] temp = new CharSequence[AppData.mCategoriesEnglish.size()];
            categories = AppData.mCategoriesEnglish.toArray(temp);
        }

        // The old names are cleared first, so repeated calls do not append duplicates.
        adapter.clear();
        for(int i=0; i<categories.length; i++){
            adapter.add(categories[i]);
        }
    }






    /**
     * Showing either message hides the list behind the shared TextView, and hiding either message
     * shows the list again.
     */
    public void setNoInternetMessageVisibilty(boolean show){
        if(show){
            // show no internet info and hide vod list
            mVideoListFragment.getView().setVisibility(View.GONE);
            mInfoTextView.setText(R.string.no_internet);
            mInfoTextView.setVisibility(View.VISIBLE);

        }else{
            mVideoListFragment.getView().setVisibility(View.VISIBLE);
            mInfoTextView.setText(R.string.no_internet);
            mInfoTextView.setVisibility(View.GONE);
        }

    }



    public void setNoVideosFoundMessageVisibility(boolean show){
        if(show){
            // show no videos info and hide vod list
            mVideoListFragment.getView().setVisibility(View.GONE);
            mInfoTextView.setText(R.string.no_videos);
            mInfoTextView.setVisibility(View.VISIBLE);

        }else{
            mVideoListFragment.getView().setVisibility(View.VISIBLE);
            mInfoTextView.setText(R.string.no_videos);
            mInfoTextView.setVisibility(View.GONE);
        }

    }



    /**
     * Flips the search bar between shown and gone with a fade. The new state is applied only in
     * onAnimationEnd.
     */
    public void toggleSearchBarVisibility(){
        boolean visible = false;
        if(mSearchBar.getVisibility() == View.VISIBLE){
            visible = true;
        }

        if(!visible){       // old state: invisible
            // Opening the bar also hides the no-videos message and brings the list back before a
            // new search.
            setNoVideosFoundMessageVisibility(false);
        }

        final boolean isVisible = visible;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_out : android.R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isVisible){
                    // hide if alreadty visible
                    mSearchBar.setVisibility(View.GONE);
                }else{
                    // show if already hidden
                    mSearchBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The bar is INVISIBLE for the length of the fade, so it keeps its layout space. It ends
        // as GONE or VISIBLE in onAnimationEnd.
        mSearchBar.setVisibility(View.INVISIBLE);
        mSearchBar.startAnimation(animation);

    }

}
