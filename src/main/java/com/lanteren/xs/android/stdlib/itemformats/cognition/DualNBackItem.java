/*
 * Wraps the DualNBack test, which runs in its own activity, as a form item. init builds an
 * EditText that only carries the answer text, adds a "Loading..." label and turns the delay
 * settings into a JSON string. When the item gets focus, setFocus skips ahead if the prompt
 * already holds an answer. Otherwise it starts the test activity for a result, passing that JSON,
 * the required flag and the question text. The result Intent comes back through setBinaryData,
 * whose "value" extra becomes the text that getAnswer returns. init must run before setFocus,
 * because config is only filled in init.
 */
package com.lanteren.xs.android.stdlib.itemformats.cognition;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.cognition.dualnback.DualNBack;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.IBinaryWidget;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.stdlib.itemformats.IPausable;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.json.JSONException;
import org.json.JSONObject;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

@ItemFormatAnnotation(name = "DualNBack", category = "Cognitive Tests", control = "input", weight = "20", datatype = "string", visibility = Level.DEVELOPER, appearance = "com.lanteren.xs.android.stdlib.itemformats.cognition.DualNBackItem", description = "This starts a DualNBack item.")
public class DualNBackItem extends ItemFormat implements IBinaryWidget, IPausable {

	/**
	 * This static default, in milliseconds, goes into the JSON config under the key minDelay.
	 * Being static, it is shared by every DualNBackItem.
	 */
	@ItemFormatPropertyAnnotation(name = "Minimum Delay", description = "Minimum wait time before stimulus appears (ms)", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "1000")
	public static Integer minDelay = 1000;

	/**
	 * This static default, in milliseconds, goes into the JSON config under the key maxDelay.
	 */
	@ItemFormatPropertyAnnotation(name = "Maximum Delay", description = "Maximum wait time before stimulus appears (ms)", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "4000")
	public static Integer maxDelay = 4000;

	protected AdvanceToNextListener listener;
	protected EditText mAnswer;
	protected TextView loadingText;
	/**
	 * Holds the JSON text built by fillParameters, with minDelay 1000 and maxDelay 4000 under the
	 * defaults. setFocus reads it when it launches the test.
	 */
	private String config;

	public DualNBackItem(Context context, FormEntryPrompt prompt, IFormController controller) {
		super(context, prompt, controller);
	}

	/**
	 * Takes a snapshot of the current static delays and stores it in config. A JSONException is
	 * only logged, so config then holds only the keys put before the failure.
	 */
	private void fillParameters() {
		JSONObject json = new JSONObject();
		try {
			json.put("minDelay", minDelay);
			json.put("maxDelay", maxDelay);
		} catch (JSONException e) {
			// 6 = error priority
			Timber.log(Log.ERROR, e);
		}

		// convert to string
		config = json.toString();
	}

	@Override
	public void cancelLongPress() {

	}

	@Override
	public void clearAnswer() {
		mAnswer.setText(null);
	}

	@Override
	public void destroy(Context context) {

	}

	@Override
	public IAnswerData getAnswer() {
		// An empty field counts as no answer rather than an empty StringData. Text set to null by
		// clearAnswer or setBinaryData reads back as empty.
		String s = mAnswer.getText().toString();
		if (s == null || s.equals(""))
			return null;
		else {
			return new StringData(s);
		}
	}

	@Override
	public void init() {

		mQuestionText.setVisibility(View.GONE);

		LayoutInflater ll = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The EditText is inflated without a parent, so here it only stores the answer text and is
		// not placed in the layout.
		mAnswer = (EditText) ll.inflate(R.layout.appcompat_edittext, null);

		// Restores a previously saved answer so that getAnswer returns it. setFocus checks the
		// prompt itself, not this field.
		String go = mPrompt.getAnswerText();
		if (go != null) {
			mAnswer.setText(go);
		}

		loadingText = new TextView(this.context);
		loadingText.setText("Loading...");
		loadingText.setGravity(Gravity.CENTER);
		addView(loadingText);

		// config is filled here, so later changes to minDelay or maxDelay only reach items that
		// are initialized after the change.
		fillParameters();

	}

	@Override
	public boolean isWaitingForBinaryData() {
		return true;
	}

	@Override
	public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// key events with ALT pressed are not handled
		if (event.isAltPressed() == true) {
			// Returning false leaves key events with ALT pressed for other handlers.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setBinaryData(Object answer) {

		// A null answer or an object that is not an Intent throws inside the try. The catch then
		// shows a toast and leaves the current answer text as it was. A missing "value" extra does
		// not throw; it sets null text, which getAnswer treats as no answer.
		try {
			// Typecast the received answer to an Intent object
			Intent myAnswerReceived = (Intent) answer;

			// Retrieve the String result
			String myResult = myAnswerReceived.getStringExtra("value");

			mAnswer.setText(myResult);
		} catch (Exception e) {
			// No usable answer has been received
			lanterenXS.getInstance().showToast("Did not receive a return 'value' from the external app.", Toast.LENGTH_LONG);

		}
	}

	@Override
	public void setFocus(Context context) {

		// if answer already there dont run test
		if (mPrompt.getAnswerText() != null) {
			// The context is cast to AdvanceToNextListener, so it must implement that interface or
			// this throws ClassCastException.
			listener = ((AdvanceToNextListener) context);
			listener.advance();
		} else {

			// Set up an intent to start the DualNBack
			Intent i = new Intent(context, DualNBack.class);
			// The JSON prepared in init is passed under XS_config, next to the required flag and
			// the long question text.
			i.putExtra("XS_config", config.toString());
			i.putExtra("XS_required", mPrompt.isRequired());
			i.putExtra("XS_question", mPrompt.getLongText());

			try { // Start the activity using the intent defined above and
				// expect an answer.
				((Activity) getContext()).startActivityForResult(i, 10);
			} catch (ActivityNotFoundException e) {
				// If the activity cannot be found, show a Toast.
				lanterenXS.getInstance().showToast("Required external app not found.", Toast.LENGTH_LONG);

				// With no activity to run, this placeholder text becomes the answer and the form
				// moves on, so the item is not left waiting for a result.
				mAnswer.setText("App not installed!");
				listener = ((AdvanceToNextListener) context);
				listener.advance();
			}
		}
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener arg0) {

	}

}
