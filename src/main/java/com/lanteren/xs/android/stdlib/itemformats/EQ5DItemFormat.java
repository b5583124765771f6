/*
 * Lets the user set a 0–100 score by touching a vertical scale: the top is 100, the bottom is 0,
 * and a circle marker shows the chosen point. The touch listener turns each touch's Y position
 * into the score, updates the score text and moves the marker. Because the scale's size is only
 * known after layout, a one-time global layout listener restores a saved answer and places the
 * marker. getAnswer returns null until a score has been set by touch or restored from the prompt.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround;
import com.lanteren.xs.android.core.utils.DisplayUtil;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

@ItemFormatAnnotation(
		name = "EQ5D Scale",
		category = "Scale",
		description = "Cool description here.",
		appearance = "com.lanteren.xs.android.stdlib.itemformats.EQ5DItemFormat",
		datatype = "integer",
		control = "input",
		visibility = Level.DEVELOPER,
		weight = "50"
)
public class EQ5DItemFormat extends ItemFormat {
	/**
	 * Null means no score yet; otherwise a value from 0 to 100.
	 */
	private Integer score = null;
	private ImageView scale;
	private FrameLayout thumbLayout;
	private ImageView circleThumb;
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	public EQ5DItemFormat(Context context, FormEntryPrompt prompt, IFormController formController) {
		super(context, prompt, formController);
	}

	@Override
	public void clearAnswer() {

	}

	@Override
	public IAnswerData getAnswer() {
		if(score!=null){
			return new IntegerData(score);
		}
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void init(){
		super.init();
		ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(context).inflate( R.layout.item_format_eq5d, null);
		TextView scoreTextView = layout.findViewById(R.id.scoreView);
		 scale = layout.findViewById(R.id.scale);
		 thumbLayout = layout.findViewById(R.id.frameLayout);
		 circleThumb = new ImageView(getContext());
		 circleThumb.setImageDrawable(getResources().getDrawable(R.drawable.circle));

		scale.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Timber.e(String.valueOf(action));
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
					// The fraction of the scale above the touch point, clamped to 0–1 so that
					// drags past either end stay on the scale.
					float percentage = event.getY() / v.getHeight();
					float markerYPosition = event.getY();
					if(percentage > 1){
						markerYPosition = v.getHeight();
						percentage = 1;
					}else if(percentage < 0){
						markerYPosition = 0;
						percentage = 0;
					}
					// The fraction is inverted so the top gives 100, and the result is truncated.
					// For example, on a 1000 px scale a touch at y=250 gives 0.25 and a score of
					// 75, while y=333 gives 66.7, which becomes 66.
					score = new Float(100f * (1f - percentage)).intValue();
					scoreTextView.setText(Html.fromHtml(String.format(getContext().getString(R.string.eq5d_sum), score + "")));

					setMarker(v.getWidth() / 2,  markerYPosition);
				}
				// Returning true keeps the whole gesture here, so MOVE and UP events keep arriving
				// after DOWN.
				return true;
			}
		});

		//Calculate the max height
		int actionBarHeight = AndroidBug5497Workaround.getActionBarHeight(context);
        // Available height: the screen height minus twice the action bar height, one line of
        // question text and 16dp.
        int height = context.getResources().getDisplayMetrics().heightPixels - (actionBarHeight * 2) - mQuestionText.getLineHeight() - DisplayUtil.dp2px(16f, getContext());
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		//needed to get the measured width and height of the scale
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A saved answer replaces any score set so far; this runs only on the first
				// layout.
				if(mPrompt.getAnswerValue()!=null){
					score = (Integer)mPrompt.getAnswerValue().getValue();
				}
				if (score != null) {
					scoreTextView.setText(Html.fromHtml(String.format(getContext().getString(R.string.eq5d_sum), score + "")));
					// The reverse of the touch mapping. For example, with a height of 1000 and a
					// score of 75, y = 1000 − 750 = 250.
					setMarker(scale.getWidth() / 2, scale.getHeight() - scale.getHeight() * (score/100f));
				}
				// Removed after its first call so the restore runs only once.
				getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	@Override
	public void setFocus(Context context) {

	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {

	}

	/**
	 * Draws a circle half as wide as the scale, centered on (x, y) by subtracting half its size
	 * from both margins. The circle is removed and added again so that the new layout parameters
	 * take effect.
	 */
	private void setMarker(float x, float y) {
		thumbLayout.removeView(circleThumb);
		int dimens = scale.getWidth() / 2;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dimens, dimens);
		param.gravity = Gravity.TOP;
		param.setMargins((int) x - dimens / 2, (int) y - dimens / 2, 0, 0);
		circleThumb.setLayoutParams(param);
		thumbLayout.addView(circleThumb);
	}
}
