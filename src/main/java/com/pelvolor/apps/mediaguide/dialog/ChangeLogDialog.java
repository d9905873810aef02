/*
 * Shows the app's changelog in an alert dialog. The fragment inflates a layout whose root is the
 * changelog list view, sets it as the dialog body under a title, and adds an OK button that closes
 * the dialog.
 */
package com.pelvolor.apps.mediaguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.pelvolor.apps.mediaguide.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class ChangeLogDialog extends DialogFragment {

    public static ChangeLogDialog newInstance() {
        return new ChangeLogDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the fragment to be attached, because getActivity supplies both the inflater and
        // the builder's context.
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the layout's root to be a ChangeLogRecyclerView. A null parent is
        // passed because the dialog, not a view group, hosts the view.
        final ChangeLogRecyclerView clrv = (ChangeLogRecyclerView) inflater.inflate(R.layout.fragment_change_log_dialog, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.changelog)
                .setView(clrv)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
