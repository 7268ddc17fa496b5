/*
 * Shows a list dialog of languages, with the string array and title chosen by the build's channel.
 * A tap on an item is forwarded to the listener given through setListener. That call must come
 * before the dialog is created, because onCreateDialog is the only place the listener is read.
 */
package org.fenrorex.sat7arabic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LanguageDialogFragment extends DialogFragment {

    MainActivity.LanguageDialogListener mListener;

    void setListener(MainActivity.LanguageDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int arrayId;
        // SAT7_TURK and SAT7_PARS get their own arrays and titles. Every other channel, SAT7_TEST
        // included, falls through to the Arabic set.
        switch (MainActivity.CHANNEL) {
            case SAT7_TURK:
                arrayId = R.array.sat7turk_languages;
                builder.setTitle(R.string.language_en_tr);
                break;
            case SAT7_PARS:
                arrayId = R.array.sat7pars_languages;
                builder.setTitle(R.string.language_en_fa);
                break;
            default:    // sat7arabic
                arrayId = R.array.sat7arabic_languages;
                builder.setTitle(R.string.language_en_ar);
        }
        // setItems passes the tapped index to mListener.
        builder.setItems(arrayId, mListener);

        return builder.create();
    }
}
