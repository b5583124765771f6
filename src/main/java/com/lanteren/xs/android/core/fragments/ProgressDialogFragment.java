/*
 * Shows a modal progress dialog with an indeterminate spinner, using the title and message held in
 * the fragment's fields. setTitle and setMessage update those fields and, when the dialog is
 * showing, update it directly as well. While the dialog is hidden, the new values wait until the
 * next onCreateDialog builds one. A Cancel button is added only if a listener was set before the
 * dialog was built. The Back key, touches outside the dialog and the cancelable flag cannot close
 * it, so it closes only through that button or through code.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanteren.xs.android.core.R;

public class ProgressDialogFragment extends RotatableDialogFragment {

    private CancelUploadDialogListener listener;
    private String mProgressMsg = "";
    private String mTitle = "";

    /**
     * There are no arguments or setup, so the title, message and listener all have to be set
     * through the setters after this call.
     */
    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment p = new ProgressDialogFragment();
        return p;
    }

    /**
     * Does nothing unless a dialog exists and is showing.
     */
    public void cancel() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The negative button colour applies only if the Cancel button below is added.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(mTitle)
                .content(mProgressMsg)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .widgetColorRes(R.color.primary_color)
                .negativeColorRes(R.color.primary_color)
                .cancelable(false);
        // The listener is read once, at build time, so setting it after the dialog is built adds
        // no button.
        if (listener != null) {
            builder.negativeText(R.string.cancel)
                    .onNegative((materialDialog, dialogAction) -> {
                        // The listener is checked again because
                        // setCancelUploadDialogListener(null) may clear it while the dialog is
                        // open.
                        if (listener != null) {
                            listener.onCancelProgressDialog();
                        }
                        materialDialog.dismiss();
                    });
        }

        final Dialog dialog = builder.build();

        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key, so Back never closes the dialog; all
        // other keys get their normal handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }


    public void setCancelUploadDialogListener(CancelUploadDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Casting to MaterialDialog holds because onCreateDialog always builds one.
     */
    public void setMessage(String s) {
        mProgressMsg = s;

        if (getDialog() != null && getDialog().isShowing()) {
            ((MaterialDialog) getDialog()).setContent(mProgressMsg);
        }
    }

    public void setTitle(String s) {
        mTitle = s;

        if (getDialog() != null && getDialog().isShowing()) {
            ((MaterialDialog) getDialog()).setTitle(mTitle);
        }
    }

    public interface CancelUploadDialogListener {
        void onCancelProgressDialog();
    }

}
