/*
 * Hosts the program guide list as a child fragment and swaps it for a message text when there is
 * no connection or nothing to show. The child EpgListFragment receives this fragment through
 * setParentFragment, so it can call back into the two visibility methods. The calendar, previous
 * and next actions are passed straight through to the child.
 */
package org.fenrorex.sat7arabic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentEpg extends Fragment {

    TextView mInfoTextView;
    EpgListFragment mEpgListFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_epg, container, false);
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Both lookups need the inflated layout, so they happen here. Every later method assumes
        // the child fragment is non-null. The info text is found through the activity's view tree
        // rather than this fragment's view.
        mEpgListFragment = (EpgListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_epg_list);
        mInfoTextView = (TextView) getActivity().findViewById(R.id.textViewInfoEpg);

        mEpgListFragment.setParentFragment(this);

        // When offline at creation, the list is hidden at once. Only a later call to
        // setNoInternetMessageVisibilty(false) shows it again.
        if(!Utils.checkInternetConnection(getActivity())){
            setNoInternetMessageVisibilty(true);
        }

        super.onViewCreated(view,savedInstanceState);
    }


    /**
     * Both message methods share one TextView, so showing one message replaces the other. Hiding
     * either message restores the list, whichever message was showing.
     */
    public void setNoInternetMessageVisibilty(boolean show){
        if(show){
            // show no internet info and hide epg list
            mEpgListFragment.getView().setVisibility(View.GONE);
            mInfoTextView.setText(R.string.no_internet);
            mInfoTextView.setVisibility(View.VISIBLE);

        }else{
            mEpgListFragment.getView().setVisibility(View.VISIBLE);
            mInfoTextView.setText(R.string.no_internet);
            mInfoTextView.setVisibility(View.GONE);
        }

    }



    public void setNoVideosFoundMessageVisibility(boolean show){
        if(show){
            // show no videos info and hide epg list
            mEpgListFragment.getView().setVisibility(View.GONE);
            mInfoTextView.setText(R.string.no_videos);
            mInfoTextView.setVisibility(View.VISIBLE);

        }else{
            mEpgListFragment.getView().setVisibility(View.VISIBLE);
            mInfoTextView.setText(R.string.no_videos);
            mInfoTextView.setVisibility(View.GONE);
        }

    }


    /**
     * The three navigation methods below only forward to the child list, which must already exist.
     */
    public void calendarClicked(){
        mEpgListFragment.calendarButtonClicked();
    }


    public void prevClicked(){
        mEpgListFragment.prevClicked();
    }


    public void nextClicked(){
        mEpgListFragment.nextClicked();
    }
}
