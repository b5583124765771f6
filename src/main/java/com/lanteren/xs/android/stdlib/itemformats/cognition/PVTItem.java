/*
 * Wraps the Psychomotor Vigilance Task, which runs in its own activity, as a form item whose
 * answer is a string. init calls the base init, then builds an EditText that only carries the
 * answer and adds a "Loading..." label. When the item gets focus, setFocus skips ahead if the
 * prompt already holds an answer. Otherwise it copies the static settings into a PvtConfig,
 * serializes it with Gson and starts the PVT activity for a result. The returned Intent reaches
 * setBinaryData, whose "value" extra becomes the text getAnswer reports. The static settings are
 * shared by all instances and are read anew at each launch.
 */
package com.lanteren.xs.android.stdlib.itemformats.cognition;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.cognition.pvt.PVT;
import com.lanteren.xs.android.cognition.pvt.PvtConfig;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.IBinaryWidget;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.stdlib.itemformats.IPausable;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(name = "PVT", category = "Cognitive Tests", control = "input", weight = "20", datatype = "string", visibility = Level.ALPHA, appearance = "com.lanteren.xs.android.stdlib.itemformats.cognition.PVTItem", description = "This starts a Psychomotor Vigilance Task. Only change the default values if really required to be comparable to other studies.")
public class PVTItem extends ItemFormat implements IBinaryWidget, IPausable {

	/**
	 * Copied into PvtConfig.testDuration, in milliseconds. The default of 300000 ms equals 5
	 * minutes.
	 */
	@ItemFormatPropertyAnnotation(name = "Test Duration", description = "The tests stops with the last response after the elapsed duration [ms]. Default 5 minutes.", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "300000")
	public static Integer testDuration = 300000;

	/**
	 * Lower bound, in milliseconds, of the wait between one response and the next stimulus. It is
	 * copied into PvtConfig.minIsi.
	 */
	@ItemFormatPropertyAnnotation(name = "Minimum Inter-stimulus interval", description = "Minimum time period between the last response and the appearance of the next stimulus [ms]", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "2000")
	public static Integer minIsi = 2000;

	/**
	 * Upper bound, in milliseconds, of that wait, copied into PvtConfig.maxIsi. With the defaults
	 * the wait lies between 2000 and 10000 ms.
	 */
	@ItemFormatPropertyAnnotation(name = "Maximum Inter-stimulus interval", description = "Maximum time period between the last response and the appearance of the next stimulus [ms]", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "10000")
	public static Integer maxIsi = 10000;

	/**
	 * Copied into PvtConfig.anticipateTime. With 100, a 90 ms response counts as a false start.
	 */
	@ItemFormatPropertyAnnotation(name = "Anticipante Time", description = "A response time lower than the anticipate time is counted as false start [ms]", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "100")
	public static Integer anticipateTime = 100;

	/**
	 * Copied into PvtConfig.lapseTime. With 500, a response of exactly 500 ms already counts as a
	 * lapse.
	 */
	@ItemFormatPropertyAnnotation(name = "Lapse Time", description = "A response time higher or equal than the lapse time is classified as a lapse [ms]", visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "500")
	public static Integer lapseTime = 500;

	/**
	 * Only "VolumeButton", compared ignoring case, changes PvtConfig.method. Every other value
	 * keeps the method PvtConfig starts with.
	 */
	@ItemFormatPropertyAnnotation(name = "Response Method", description = "Method the participant has to press to give a response (Touch or VolumeButton).", visibility = Level.ALPHA, validation = "required:true, oneOf: [\"Touch\", \"VolumeButton\"]", defaultValue = "Touch")
	public static String method = "Touch";

	/**
	 * Drives both feedbackEnabled and timerEnabled in the PvtConfig that setFocus builds.
	 */
	@ItemFormatPropertyAnnotation(name = "Feedback Enabled ", description = "Show feedback after interaction.", visibility = Level.ALPHA, validation = "required:true, boolean:true", defaultValue = "true")
	public static Boolean feedbackEnabled = true;

	protected AdvanceToNextListener listener;
	protected EditText mAnswer;
	protected TextView loadingText;

	public PVTItem(Context context, FormEntryPrompt prompt, IFormController controller) {
		super(context, prompt, controller);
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
		// An empty field counts as no answer rather than an empty StringData.
		String s = mAnswer.getText().toString();
		if (s == null || s.equals(""))
			return null;
		else {
			return new StringData(s);
		}
	}

	@Override
	public void init() {
		super.init();
		mQuestionText.setVisibility(View.GONE);

		LayoutInflater ll = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The EditText is inflated without a parent and is not added to the layout; it only holds
		// the answer text.
		mAnswer = (EditText) ll.inflate(R.layout.appcompat_edittext, null);

		// A saved answer is restored into the field, while setFocus decides whether to skip by
		// checking the prompt directly.
		String go = mPrompt.getAnswerText();
		if (go != null) {
			mAnswer.setText(go);
		}

		loadingText = new TextView(this.context);
		loadingText.setText("Loading...");
		loadingText.setGravity(Gravity.CENTER);
		addView(loadingText);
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

		// A null or non-Intent answer throws inside the try, and the catch leaves the answer text
		// unchanged. A missing "value" extra sets null text instead, which getAnswer reports as no
		// answer.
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
			// The context must implement AdvanceToNextListener, or this cast throws.
			listener = ((AdvanceToNextListener) context);
			listener.advance();
		} else {

			// Set up an intent to start the PVT
			Intent i = new Intent(context, PVT.class);

			// The config is built and serialized anew on each launch, so it always reflects the
			// current static field values.
			Gson gson = new GsonBuilder().create();

			PvtConfig config = new PvtConfig();
			config.testDuration = testDuration;
			config.minIsi = minIsi;
			config.maxIsi = maxIsi;
			config.anticipateTime = anticipateTime;
			config.lapseTime = lapseTime;
			config.feedbackEnabled = feedbackEnabled;
			// The timer flag follows feedbackEnabled, so turning feedback off also turns the timer
			// off.
			config.timerEnabled = feedbackEnabled;

			// The match ignores case, so "volumebutton" also selects the volume-key method, while
			// "Touch" or any other text leaves method as PvtConfig initializes it.
			if (method.equalsIgnoreCase("VolumeButton")) {
				config.method = PvtConfig.Method.VolumeButton;
			}

			// Gson writes the PvtConfig fields as a JSON object keyed by their field names.
			String json = gson.toJson(config);

			i.putExtra("XS_config", json);
			i.putExtra("XS_required", mPrompt.isRequired());
			i.putExtra("XS_question", mPrompt.getLongText());

			try { // Start the activity using the intent defined above and
				// expect an answer.
				((Activity) getContext()).startActivityForResult(i, 10);
			} catch (ActivityNotFoundException e) {
				// If the activity cannot be found, show a Toast.
				lanterenXS.getInstance().showToast("Required external app not found.", Toast.LENGTH_LONG);

				// When the PVT activity cannot be found, this placeholder becomes the answer and
				// the form advances instead of waiting.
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
