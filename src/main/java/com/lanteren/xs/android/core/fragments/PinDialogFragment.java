/*
 * Shows a PIN prompt that cannot be cancelled or dismissed by an outside touch, and compares the
 * typed text with the configured study PIN. The OK and Cancel handlers are attached in onShow,
 * because an AlertDialog's buttons only exist once it is shown. Replacing their handlers keeps a
 * wrong PIN from closing the dialog. Cancel or the back key finishes the hosting activity, and a
 * correct PIN dismisses the dialog and calls the optional listener.
 */
package com.lanteren.xs.android.core.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

public class PinDialogFragment extends RotatableDialogFragment {
    /**
     * Called once a correct PIN has been entered.
     */
    public interface PinDialogFragmentListener {
        void onAuthorized();
    }

    /**
     * Optional; with none set, a correct PIN just closes the dialog.
     */
    private PinDialogFragmentListener listener;
    private AppCompatDialog mPinDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(R.layout.pin_dialog);
		builder.setTitle("Please enter study pin code.");
        builder.setCancelable(false);
        // Null handlers here; the real ones are set in onShow so a click does not close the dialog
        // automatically.
        builder.setPositiveButton(R.string.ok, null);
		builder.setNegativeButton(R.string.cancel, null);
        mPinDialog = builder.create();
        mPinDialog.setCanceledOnTouchOutside(false);

        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the PIN can be typed right away.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        mPinDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {
                // The input field comes from the pin_dialog layout and can only be found once the
                // dialog is shown.
                final EditText pin_input = (EditText) mPinDialog.findViewById(R.id.pincode);

                ((AlertDialog) mPinDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling hides the keyboard, closes the dialog and finishes the
                        // activity, so the screen behind it is not reached.
                        inputManager.hideSoftInputFromWindow(pin_input.getWindowToken(), 0);
                        mPinDialog.dismiss();
                        getActivity().finish();
                    }
                });

                ((AlertDialog) mPinDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check is an exact string match. On a mismatch the field shakes and
                        // is cleared, a toast is shown, and the dialog stays open.
                        if (!pin_input.getText().toString().equals(lanterenXS.getInstance().config.PinCode)) {
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                            pin_input.startAnimation(shake);
                            pin_input.setText("");
                            Toast.makeText(getActivity(), "Wrong PIN", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            pin_input.setText("");
							inputManager.hideSoftInputFromWindow(pin_input.getWindowToken(), 0);
							mPinDialog.dismiss();
							if (listener != null) {
								listener.onAuthorized();
							}
                        }
                    }
                });
            }
        });

        // Finishes the activity on the back key and returns true only for that key, so the dialog
        // consumes it and other keys pass through.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
        mPinDialog.setOnKeyListener(keyListener);

        return mPinDialog;
    }

    /**
     * Must be called before a correct PIN is entered for the callback to fire.
     */
    public void setPinDialogFragmentListener(PinDialogFragmentListener dialogListener) {
        listener = dialogListener;
    }
}
