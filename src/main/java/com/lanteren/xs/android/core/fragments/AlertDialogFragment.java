/*
 * Shows a non-cancelable alert dialog built from a title, message, button labels, optional button
 * colors and click callbacks that the setters store in fields. onCreateDialog reads those fields
 * when it builds the dialog, so values set before then shape it. The title, message and
 * button-text setters also apply the change to a dialog that already exists. Each button click
 * calls its optional listener and then dismisses the dialog.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lanteren.xs.android.core.R;

public class AlertDialogFragment extends RotatableDialogFragment {

    private String mTitle;
    private String mMessage;
    /**
     * Null means no negative button is added, while the positive label defaults to OK, so a bare
     * instance shows a single OK button.
     */
    private String mButtonNegativeText = null;
    private String mButtonPositiveText = "OK";
    /**
     * These are color resource ids, resolved through the context's resources when the dialog is
     * shown, not raw color values; null keeps the theme's button color.
     */
    private Integer mButtonNegativeColor = null;
    private Integer mButtonPositiveColor = null;

    /**
     * Both listeners are optional; the click handlers check for null before calling them.
     */
    private NegativeAlertDialogListener nListener;
    private PositiveAlertDialogListener pListener;

    public interface NegativeAlertDialogListener {
        void onNegativeAlertDialog();
    }

    public interface PositiveAlertDialogListener {
        void onPositiveAlertDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mButtonPositiveText, positiveListener);
        if (mButtonNegativeText != null) {
            builder.setNegativeButton(mButtonNegativeText, negativeListener);
        }
        // Together with setCanceledOnTouchOutside below, a back press or an outside tap cannot
        // close the dialog, so the user can close it only with a button.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_info_outline_black_24dp);

        AlertDialog d = builder.create();
        // Button views exist only once the dialog is shown, so colors are applied in the show
        // listener rather than right after create; a color set after the dialog is shown takes
        // effect only on the next show.
        d.setOnShowListener(di -> {
            if (mButtonNegativeColor != null) d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(mButtonNegativeColor));
            if (mButtonPositiveColor != null) d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(mButtonPositiveColor));
        });
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * Calls the positive callback, if set, before dismissing, so the callback runs while the
     * dialog is still open.
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            if (getPositiveDialogListener() != null) {
                getPositiveDialogListener().onPositiveAlertDialog();
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            if (getNegativeDialogListener() != null) {
                getNegativeDialogListener().onNegativeAlertDialog();
            }
            dialog.dismiss();
        }
    };

    private NegativeAlertDialogListener getNegativeDialogListener() {
        return nListener;
    }

    private PositiveAlertDialogListener getPositiveDialogListener() {
        return pListener;
    }

    public void setMessage(String message) {
        mMessage = message;
        // Updates the live dialog only while it is showing; otherwise the stored text is used when
        // the dialog is next built.
        if (getDialog() != null && getDialog().isShowing()) {
            ((AlertDialog) getDialog()).setMessage(mMessage);
        }
    }

    public void setNegativeButtonText(String text) {
        mButtonNegativeText = text;
        // Unlike the message and title, this pushes the new label whenever a dialog object exists,
        // even if it is not showing, and reuses the same click handler.
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setButton(DialogInterface.BUTTON_NEGATIVE, mButtonNegativeText, negativeListener);
        }
    }

    public void setNegativeColor(Integer color) {
        mButtonNegativeColor = color;
    }

    public void setNegativeDialogListener(NegativeAlertDialogListener listener) {
        nListener = listener;
    }

    public void setPositiveButtonText(String text) {
        mButtonPositiveText = text;
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setButton(DialogInterface.BUTTON_POSITIVE, mButtonPositiveText, positiveListener);
        }
    }

    public void setPositiveColor(Integer color) {
        mButtonPositiveColor = color;
    }

    public void setPositiveDialogListener(PositiveAlertDialogListener listener) {
        pListener = listener;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().setTitle(mTitle);
        }
    }
}
