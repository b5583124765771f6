/*
 * Asks the user to confirm with OK and Cancel buttons, reports the choice as true or false to an
 * optional listener, and then dismisses the dialog. The setters store the title and message, and
 * onCreateDialog reads them when it builds the dialog. While the dialog is showing, the setters
 * also apply the new text to it directly.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lanteren.xs.android.core.R;

public class ApproveDialogFragment extends RotatableDialogFragment {

    private String mTitle;
    private String mMessage;
    private ApproveDialogListener listener;

    /**
     * Receives true for OK and false for Cancel; closing the dialog any other way, such as with a
     * back press, does not call it.
     */
    public interface ApproveDialogListener {
        void onApproveDialog(Boolean wasApproved);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Unlike AlertDialogFragment, this dialog stays cancelable, and its button labels come
        // from string resources instead of setters.
        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getApproveDialogListener() != null) {
                            getApproveDialogListener().onApproveDialog(true);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getApproveDialogListener() != null) {
                            getApproveDialogListener().onApproveDialog(false);
                        }
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private ApproveDialogListener getApproveDialogListener() {
        return listener;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (getDialog() != null && getDialog().isShowing()) {
            ((AlertDialog) getDialog()).setTitle(mTitle);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        if (getDialog() != null && getDialog().isShowing()) {
            ((AlertDialog) getDialog()).setMessage(mMessage);
        }
    }

    /**
     * Can be set or replaced at any time, since the click handlers read it through the getter only
     * when a button is clicked.
     */
    public void setApproveDialogListener(ApproveDialogListener listener) {
        this.listener = listener;
    }
}
