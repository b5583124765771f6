/*
 * Builds a free-text form answer around a single EditText. init inflates and styles the field,
 * fills it from the prompt's stored answer, and locks it when the prompt is read-only. getAnswer
 * turns the text back into string data. The other methods pass long-press handling, focus and
 * clearing on to the field and show or hide the soft keyboard as focus moves. init must run before
 * any other method, because mAnswer is created there.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.ItemFormat;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

public class TextItemFormat extends ItemFormat {
    protected EditText mAnswer;
    /**
     * Copied from the prompt in init and read by setFocus; it stays false when there is no prompt.
     */
    boolean mReadOnly = false;


    public TextItemFormat(Context context, FormEntryPrompt prompt, IFormController fc) {
        super(context, prompt, fc);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mAnswer.cancelLongPress();
    }

    @Override
    public void clearAnswer() {
        mAnswer.setText(null);
    }

    @Override
    public void destroy(Context context) {
        mAnswer.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);
    }

    /**
     * Returns the currently displayed <code>String</code> value of this widget, or null if it is empty.
     */
    @Override
    public IAnswerData getAnswer() {
        // An empty field yields null rather than empty string data, so a cleared field counts as
        // unanswered.
        String s = mAnswer.getText().toString();
        if (s == null || s.equals(""))
            return null;
        else
            return new StringData(s);
    }

    /**
     * Subclasses can override this to supply a differently styled EditText; init then applies its
     * id, text size and layout to whatever is returned.
     */
    protected EditText inflateEditTextView(LayoutInflater inflater) {
        return (EditText) inflater.inflate(R.layout.appcompat_edittext, null);
    }

    @Override
    public void init() {
        super.init();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAnswer = inflateEditTextView(inflater);
        mAnswer.setId(R.id.answerText);
        mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
        ViewGroup.MarginLayoutParams params = new TableLayout.LayoutParams();
        // These margins are in pixels: 7 on the left and right, 5 on the top and bottom.
        params.setMargins(7, 5, 7, 5);
        mAnswer.setLayoutParams(params);
        // Capitalizes the start of each sentence; the false turns off auto-text correction.
        mAnswer.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, false));
        mAnswer.setHorizontallyScrolling(false);
        mAnswer.setSingleLine(false);
        // Let's see if we have an answer text, and put it in there if we
        // do...
        if (mPrompt != null) {
            mReadOnly = mPrompt.isReadOnly();

            String s = mPrompt.getAnswerText();
            if (s != null) {
                mAnswer.setText(s);
            }
            // A read-only field still shows the stored answer, but it loses its background and can
            // be neither focused nor clicked, so it cannot be edited.
            if (mReadOnly) {
                mAnswer.setBackgroundDrawable(null);
                mAnswer.setFocusable(false);
                mAnswer.setClickable(false);
            }
        }
        addView(mAnswer);
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
            // The input method service is taken from the application instance, not from the
            // widget's context.
            InputMethodManager imm = (InputMethodManager) lanterenXS.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                imm.showSoftInput(mAnswer, 0);
            } else {
                imm.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);
            }
    }

    @Override
    public void setFocus(Context context) {
        // In landscape nothing happens here: the field does not request focus and the keyboard is
        // left as it is.
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mAnswer.requestFocus();
            // and show the keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (!mReadOnly) {
                inputMethodManager.showSoftInput(mAnswer, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false tells the caller the key event was not consumed.
        if (event.isAltPressed()) { // ignore key presses while alt is held
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Only the text field receives the listener, so long presses on the typed text reach it.
        mAnswer.setOnLongClickListener(l);
    }
}
