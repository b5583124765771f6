/*
 * Runs a timed digit test in which the digits 1 to 9 appear one at a time in shuffled order and
 * random sizes. The user taps for every digit except 3, and each tap or withheld tap is tallied as
 * a commission error, an omission error or a correct response. A single Handler and one SARTRun
 * runnable step through the SARTState values, and onTouchEvent shares nextState with that
 * runnable. Settings arrive as JSON in the XS_config intent extra, and the final counts return as
 * JSON in the value extra.
 */
package com.lanteren.xs.android.cognition.sart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.lanteren.xs.android.cognition.CognitiveActivity;
import com.lanteren.xs.android.cognitive.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class SART extends CognitiveActivity {
	private Handler handler;
	private TextView numberTextView;
	/**
	 * Total number of digits to show, rounds times nine; createShuffledLists sets it.
	 */
	private int maxAppearances;
	/**
	 * Number of digits shown so far; the digit on screen, or the one just hidden, is at index
	 * countAppearances - 1.
	 */
	private int countAppearances = 0;
	private boolean isCompleted;
	/**
	 * Records whether the current digit has already had a tap, so only the first tap per digit is
	 * scored; SHOW_STIMULUS clears it.
	 */
	private boolean keyWasPressed;
	private SartResult sr;
	private int commissionErrors = 0;
	private int omissionErrors = 0;
	private int correct = 0;

	private SARTConfig config;

	private final String[] textValues = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"};
	private final Float[] textSizes = new Float[]{26f, 28f, 36f, 72f};
	private ArrayList<String> randomValues;
	/**
	 * Text sizes in sp, one per shown digit, repeated and shuffled so the list is at least as long
	 * as randomValues.
	 */
	private ArrayList<Float> randomSizes;
	private SARTRun mSARTRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sart);
		numberTextView = (TextView) findViewById(R.id.number);
		// The config must be read and checked before createShuffledLists, which sizes both lists
		// from config.rounds.
		getConfig();
		checkConfig();
		createShuffledLists();
		mSARTRun = new SARTRun();
		handler = new Handler();
		nextState = SARTState.INSTRUCTIONS;
		handler.post(mSARTRun);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any pending timed step so the sequence halts while paused; nextState keeps the
		// point to resume from.
		handler.removeCallbacks(mSARTRun);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the state machine at nextState. The score screen is left alone once shown.
		if (!isCompleted) {
			handler.removeCallbacks(mSARTRun);
			handler.post(mSARTRun);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// nextState names the step still to come, so SHOW_STIMULUS means a blank gap follows a
			// digit and USER_WAIT means a digit is on screen; a tap in either state counts for the
			// latest digit.
			switch (nextState) {
				case SHOW_STIMULUS:
				case USER_WAIT:
					if (!keyWasPressed) {
						keyWasPressed = true;
						// Before the first digit, countAppearances is 0 and the tap is ignored;
						// the flag is cleared again when the first digit appears.
						if (countAppearances > 0) {
							if (randomValues.get(countAppearances - 1).equals("3")) {
								commissionErrors++;
								Log.d(TAG, "Commission error detected.");
							} else if (!randomValues.get(countAppearances - 1).equals("3")) {
								correct++;
							}
						}
					}

					break;
				case SHOW_SCORE:
					// nextState becomes SHOW_SCORE before that step runs, so this guard stops a
					// tap in the last blank gap from finishing before sr exists.
					if (isCompleted) {
						nextState = SARTState.CLEANUP_AND_FINISH;
						handler.post(mSARTRun);
					}
					break;
				case INSTRUCTIONS:
					nextState = SARTState.COUNTDOWN3;
					handler.post(mSARTRun);
					break;

			}
		}
		return true;
	}

	private void checkConfig() {
		// If any setting is zero or negative, the whole config falls back to the defaults; for
		// example, rounds 0 with valid times still gives 25 rounds, 250 ms and 900 ms.
		if (config.rounds <= 0 || config.showTextTimeMs <= 0 || config.showBlankTimeMs <= 0) {
			config = new SARTConfig();
		}
	}

	// "3" is the no-go digit: withholding a response to it counts as correct
	private void evaluateOmissionError() {
		// Runs once per digit, just before the next digit appears or the score is built, so
		// keyWasPressed still reflects the digit just shown.
		if (countAppearances > 0) {
			if (!keyWasPressed && !randomValues.get(countAppearances - 1).equals("3")) {
				Log.d(TAG, "Omission error detected.");
				omissionErrors++;
			} else if (randomValues.get(countAppearances - 1).equals("3") && !keyWasPressed) {
				correct++;
			}
		}
	}

	private void getConfig() {
		try {
			String configString = getIntent().getStringExtra("XS_config");
			// Without the extra the defaults are used; malformed JSON lands in the catch, which
			// shows a toast and also falls back to the defaults.
			if (configString == null) {
				config = new SARTConfig();
			} else {
				config = new GsonBuilder().create().fromJson(configString, SARTConfig.class);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Invalid Paramters: " + e.getMessage() + ". Using standard parameter set.", Toast.LENGTH_LONG).show();
			config = new SARTConfig();
		}
	}

	public SartResult getSartResult() {
		return sr;
	}

	private void createShuffledLists() {
		randomValues = new ArrayList<>();
		randomSizes = new ArrayList<>();
		// With 25 rounds there are 225 digits, and sizeRepeats = ceil(225 / 4) = 57 gives 228
		// sizes, enough for every digit with the last three unused.
		maxAppearances = config.rounds * textValues.length;
		int sizeRepeats = (int) Math.ceil((double) maxAppearances / textSizes.length);

		for (int i = 0; i < config.rounds; i++) {
			randomValues.addAll(Arrays.asList(textValues));
		}
		for (int i = 0; i < sizeRepeats; i++) {
			randomSizes.addAll(Arrays.asList(textSizes));
		}

		Collections.shuffle(randomValues, new Random(System.currentTimeMillis()));
		Collections.shuffle(randomSizes, new Random(System.currentTimeMillis()));
	}

	/**
	 * The steps of the test in the order run advances through them; nextState holds the step to
	 * perform on the next run.
	 */
	enum SARTState {
		INSTRUCTIONS,
		COUNTDOWN3,
		COUNTDOWN2,
		COUNTDOWN1,
		USER_WAIT,
		SHOW_STIMULUS,
		SHOW_SCORE,
		CLEANUP_AND_FINISH
	}

	private SARTState nextState;

	class SARTRun implements Runnable {
		@Override
		public void run() {

			switch (nextState) {
				case INSTRUCTIONS:
					numberTextView.setText(getText(R.string.sart_instructions));
					break;
				case COUNTDOWN3:
					// Each countdown step shows one number and schedules the next step after one
					// second.
					numberTextView.setText(getText(R.string.pvt_countdown) + "3");
					nextState = SARTState.COUNTDOWN2;
					handler.postDelayed(mSARTRun, 1000);
					break;
				case COUNTDOWN2:
					numberTextView.setText(getText(R.string.pvt_countdown) + "2");
					nextState = SARTState.COUNTDOWN1;
					handler.postDelayed(mSARTRun, 1000);
					break;
				case COUNTDOWN1:
					numberTextView.setText(getText(R.string.pvt_countdown) + "1");
					nextState = SARTState.USER_WAIT;
					handler.postDelayed(mSARTRun, 1000);
					break;
				case USER_WAIT:
					// Hides the digit and waits showBlankTimeMs, so each digit's answer window is
					// showTextTimeMs plus showBlankTimeMs, which is 250 + 900 = 1150 ms with the
					// defaults.
					numberTextView.setVisibility(View.GONE);
					if (countAppearances < maxAppearances) {
						nextState = SARTState.SHOW_STIMULUS;
					} else {
						nextState = SARTState.SHOW_SCORE;
					}
					handler.postDelayed(mSARTRun, config.showBlankTimeMs);
					break;
				case SHOW_STIMULUS:
					// Scores the previous digit before the counter moves and the tap flag is
					// reset; reordering these lines would score the wrong digit.
					evaluateOmissionError();
					countAppearances++;
					keyWasPressed = false;
					numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, randomSizes.get(countAppearances - 1));
					numberTextView.setText(randomValues.get(countAppearances - 1));
					numberTextView.setVisibility(View.VISIBLE);
					nextState = SARTState.USER_WAIT;
					handler.postDelayed(mSARTRun, config.showTextTimeMs);
					break;
				case SHOW_SCORE:
					// Scores the final digit, which no later SHOW_STIMULUS step would evaluate.
					evaluateOmissionError();
					countAppearances++;
					sr = new SartResult();
					sr.omissionErrors = omissionErrors;
					sr.commissionErrors = commissionErrors;
					sr.errorSum = omissionErrors + commissionErrors;
					sr.correct = correct;
					numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
					numberTextView.setText(getString(R.string.pvt_end));
					numberTextView.setVisibility(View.VISIBLE);
					// Marks the end, so onResume no longer reposts the runnable and a tap can
					// finish the activity.
					isCompleted = true;
					break;
				case CLEANUP_AND_FINISH:
					// sr is serialized through SartResultJsonSerializer and returned with
					// RESULT_OK under the value extra.
					String result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
							.registerTypeAdapter(SartResult.class, new SartResultJsonSerializer())
							.create()
							.toJson(sr);

					Intent intent = new Intent();
					intent.putExtra("value", result);
					setResult(RESULT_OK, intent);

					finish();
					break;
			}
		}
	}

	/**
	 * Replaces the shuffled digit order; the list must hold at least maxAppearances entries,
	 * because run and the scoring methods index it up to maxAppearances - 1.
	 */
	public void setRandomValues(ArrayList<String> randomValues) {
		this.randomValues = randomValues;
	}
}
