/*
 * Shows the app's contact channels (phone, SMS, email and website) as a list, and opens the
 * matching app when a row is tapped. ContactListAdapter copies the non-empty contact values from
 * AppData onto the ContactItemType constants. Each constant then builds its own label, icon and
 * Intent from that value. A tap logs a Flurry event and then starts the Intent; if no app can
 * handle it, a long Toast shows the raw value instead. The list stays empty until refreshData is
 * called, because the adapter's constructor loads nothing.
 */
package org.fenrorex.sat7arabic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class FragmentContact extends ListFragment {

    /**
     * refreshData dereferences this field, so refreshData may only run after onActivityCreated has
     * set it.
     */
    ContactListAdapter mAdapter;


    /**
     * Called when the activity's onCreate() method has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The new adapter holds no rows; rows appear only after refreshData has run.
        mAdapter = new ContactListAdapter(getActivity());
        this.setListAdapter(mAdapter);

        getListView().setDividerHeight(0);
        // Single choice mode lets the list mark the tapped row as checked, and the zero divider
        // height above removes the lines between rows.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListShown(true);
    }

    /**
     * Reloads the rows from AppData before notifying. The ListView redraws from whatever
     * mContactInfo holds at notify time, so the notify must come second.
     */
    public void refreshData() {
        mAdapter.updateData();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the adapter list directly. That list is built in PHONE, SMS, EMAIL,
        // WEBSITE order with empty values skipped, so position 1 is EMAIL when there is no SMS
        // number.
        processClick(mAdapter.getItem(position));
    }



    /**
     * The analytics event is logged before the Intent is started, so a tap is counted even when no
     * app can handle it.
     */
    private void processClick(ContactItemType type) {
        flurryEvent(type);
        processIntent(type);
    }

    private void flurryEvent(ContactItemType type) {
        Map<String, String> params = new HashMap<>();
        // The "Hour" parameter is the local hour of day, from 0 to 23; a tap at 14:30 logs "14".
        params.put("Hour",""+ GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY));

        switch (type) {
            case PHONE:
                FlurryAgent.logEvent("Contact.Phone", params);
                break;
            case SMS:
                FlurryAgent.logEvent("Contact.Sms", params);
                break;
            case EMAIL:
                FlurryAgent.logEvent("Contact.Email", params);
                break;
            // WEBSITE is the only constant that reaches this default branch.
            default:
                FlurryAgent.logEvent("Contact.Website", params);
        }
    }

    private void processIntent(ContactItemType type) {
        Intent i = type.getIntent();
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // When no installed app handles the Intent, the user sees the action label, a blank
            // line and the contact value instead, so the value can still be used by hand.
            Resources res = getResources();
            String actionType;
            switch (type) {
                case PHONE:
                    actionType = res.getString(R.string.call);
                    break;
                case SMS:
                    actionType = res.getString(R.string.sms);
                    break;
                case EMAIL:
                    actionType = res.getString(R.string.email);
                    break;
                default:
                    actionType = res.getString(R.string.website);
            }
            String msg = actionType + "\n\n" + type.getData();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }



    //-----------------------------------------------------------------------------
    // INNER CLASSES
    //-----------------------------------------------------------------------------

    private class ContactListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Rows in display order. The entries are the enum constants themselves, so each one
         * carries the value last written by updateData.
         */
        ArrayList<ContactItemType> mContactInfo;


        public ContactListAdapter(Context context) {
            mContactInfo = new ArrayList<>();

            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Adds rows in the fixed order PHONE, SMS, EMAIL, WEBSITE, skipping null or empty AppData
         * fields. The rows of an earlier call are cleared first.
         */
        public void updateData() {
            ContactItemType contactType = null;
            mContactInfo.clear();

            if (AppData.mPhone != null && AppData.mPhone.length() > 0) {
                contactType = ContactItemType.PHONE;
                // The value is written onto the enum constant, which is a single instance for the
                // whole process, so any other code reading PHONE.getData sees this value too.
                contactType.mData = AppData.mPhone;
                mContactInfo.add(contactType);
            }
            if (AppData.mSms != null && AppData.mSms.length() > 0) {
                contactType = ContactItemType.SMS;
                contactType.mData = AppData.mSms;
                mContactInfo.add(contactType);
            }
            if (AppData.mEmail != null && AppData.mEmail.length() > 0) {
                contactType = ContactItemType.EMAIL;
                contactType.mData = AppData.mEmail;
                mContactInfo.add(contactType);
            }
            if (AppData.mWebsite != null && AppData.mWebsite.length() > 0) {
                contactType = ContactItemType.WEBSITE;
                contactType.mData = AppData.mWebsite;
                mContactInfo.add(contactType);
            }

        }

        @Override
        public int getCount() {
            return mContactInfo.size();
        }

        @Override
        public ContactItemType getItem(int position) {
            // A position past the end yields null rather than an exception.
            if (position >= mContactInfo.size())
                return null;
            return mContactInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position, since the rows have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactItemType item = mContactInfo.get(position);
            View view;

            // Each call inflates a new row and fills it with the label and icon that the enum
            // constant picks for itself.
            view = mInflater.inflate(R.layout.fragment_contact, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.textViewContactItem);
            textView.setText(item.getText(mContext));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewContactItemIcon);
            imageView.setImageResource(item.getDrawableResource());
            return view;
        }
    }

    public static enum ContactItemType {
        PHONE,
        SMS,
        EMAIL,
        WEBSITE;

        /**
         * The contact value set by ContactListAdapter.updateData. It is stored on the constant, so
         * every user of that constant shares it.
         */
        private String mData;

        /**
         * When above zero, getIntent picks one entry out of a '|'-separated mData, counting from
         * 1; at zero, mData is used whole.
         */
        private int mCountrySelection;

        public String getData() {
            return mData;
        }




        private int getDrawableResource() {
            switch (this) {
                case PHONE:
                    return R.drawable.phone2;
                case SMS:
                    return R.drawable.sms2;
                case EMAIL:
                    return R.drawable.message;
                default:
                    return R.drawable.globe;
            }
        }



        private String getText(Context context) {
            switch (this) {
                case PHONE:
                    return context.getResources().getString(R.string.call);
                case SMS:
                    return context.getResources().getString(R.string.sms);
                case EMAIL:
                    return context.getResources().getString(R.string.email);
                default:
                    return context.getResources().getString(R.string.website);
            }
        }




        private Intent getIntent() {
            String data = getData();
            // For example, mData " a | b " with mCountrySelection 2 is trimmed to "a | b", split
            // into "a " and " b", and entry " b" is trimmed to "b".
            if (mCountrySelection > 0) {
                // data holds several '|'-separated entries, one per country
                data = data.trim().split("\\|")[mCountrySelection-1].trim();
            }

            // The tel: value is concatenated and parsed as-is, while SMS and email go through
            // Uri.fromParts, which encodes the value as the scheme-specific part. The website
            // value is parsed unchanged, so it must already be a full URI including its scheme.
            switch (this) {
                case PHONE:
                    return new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + data));
                case SMS:
                    return new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", data, null));
                case EMAIL:
                    // ACTION_SENDTO with a mailto URI is handled by email apps rather than by a
                    // generic share target.
                    return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", data, null));
                default:
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            }
        }
    }
}
