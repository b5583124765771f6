/*
 * Renders a single-choice scale as a horizontal row of equal-width buttons, one per select choice,
 * optionally below a row of end and neutral labels. init builds the labels and buttons and
 * pre-selects the button whose choice value matches the saved answer. onClick keeps exactly one
 * button selected and can advance the form when autoAdvance is set. The answer is read from button
 * state alone: the index of the selected button is used as the index into mItems, which works
 * because both lists are filled in the same order.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.utils.DisplayUtil;
import com.lanteren.xs.android.core.utils.GingerbreadUtil;

import java.util.List;
import java.util.Vector;

import org.javarosa.core.model.SelectChoice;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.SelectOneData;
import org.javarosa.core.model.data.helper.Selection;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

/**
 * Likert scale shown as a horizontal row of buttons, one per choice, with optional
 * extreme and neutral labels above it.
 */
@ItemFormatAnnotation(
		category="Scale",
		control="select1",
		datatype="select1",
		description = "Likert scale is a bipolar item, measuring either positive or negative response to a statement.",
		name = "Likert Scale",
		visibility = Level.BETA,
		weight = "20",
		appearance = "com.lanteren.xs.android.stdlib.itemformats.LikertItem",
		web = true, ios = true)
public class LikertItem extends AutoAdvanceSavableAsVariableItemFormat implements View.OnClickListener {
	/**
	 * Static, so every newly constructed instance rewrites the one value shared by all instances.
	 */
	private static int margin;
	/**
	 * Choices in prompt order; button i always stands for mItems.get(i).
	 */
	List<SelectChoice> mItems;
	/**
	 * Null until init runs, and cancelLongPress, clearAnswer and setOnLongClickListener all
	 * iterate it, so init must come first.
	 */
	Vector<Button> buttons;



	@ItemFormatPropertyAnnotation(
			name="Left Extreme",
			description="",
			defaultValue="Happy",
			visibility = Level.BETA, web = true, ios = true)
	public String leftExtreme = "Happy" ;

	/**
	 * When empty, the neutral label is left as the inflated layout has it; it is made visible only
	 * for a non-empty value.
	 */
	@ItemFormatPropertyAnnotation(
			name="Neutral",
			description="",
			defaultValue="",
			visibility = Level.BETA, web = true, ios = true)
	public String neutral = "" ;

	@ItemFormatPropertyAnnotation(
			name="Right Extreme",
			description="",
			defaultValue="Sad",
			visibility = Level.BETA, web = true, ios = true)
	public String rightExtreme = "Sad" ;

	/**
	 * True while init runs, so onClick does not advance the form during setup.
	 */
	private boolean initializing = true;

	public LikertItem(Context context, FormEntryPrompt p, IFormController formController) {
		super(context, p, formController);
		margin = DisplayUtil.dp2px(10f, context);
	}

	/**
	 * The selected flag is the only answer state that getCheckedId reads; the colours just mirror
	 * it.
	 */
	private void select(Button btn, Boolean select) {
		btn.setSelected(select);
		if (select) {
			btn.setBackgroundColor(getResources().getColor(R.color.primary_color));
			btn.setTextColor(Color.WHITE);
		} else {
			btn.setBackgroundColor(Color.WHITE);
			btn.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		for (Button btn: buttons) {
			btn.cancelLongPress();
		}
	}

	@Override
	public void clearAnswer() {
		 // With every button unselected, getCheckedId returns -1 and getAnswer returns null.
		 for (Button btn : buttons) {
			select(btn, false);
		}
	}

	@Override
	public IAnswerData getAnswer() {
		int checkedId = getCheckedId();
		if (checkedId == -1) {
			return null;
		} else {
			// Index i of buttons maps to index i of mItems because init adds them in the same
			// loop.
			SelectChoice sc = mItems.get(checkedId);
			return new SelectOneData(new Selection(sc));
		}
	}

	/**
	 * Returns the first selected index, or -1 when none is selected.
	 */
	public int getCheckedId() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void init() {
		super.init();
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		initializing=true;
		// && binds tighter than ||, so the label row is shown when either extreme is non-empty; a
		// neutral label alone does not show it.
		if (leftExtreme != null && !leftExtreme.equals("") || (rightExtreme != null && !rightExtreme.equals(""))) {
			ConstraintLayout labelLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.scale_labels, null);
			TextView labelTv = labelLayout.findViewById(R.id.start_label);
			labelTv.setText(leftExtreme);
			labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);

			if (neutral != null && !neutral.equals("")) {
				labelTv = labelLayout.findViewById(R.id.neutral_label);
				labelTv.setVisibility(VISIBLE);
				labelTv.setText(neutral);
				labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
			}
			labelTv = labelLayout.findViewById(R.id.end_label);
			labelTv.setText(rightExtreme);
			labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
			layout.addView(labelLayout);
		}

		mItems = mPrompt.getSelectChoices();
		this.buttons = new Vector<>();

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setId(R.id.likertButtonLayout);
		buttonLayout.setBackgroundColor(Color.BLACK);
		// The saved answer's value is cast to Selection, and its choice value is matched against
		// each choice below.
		String selectedItem = mPrompt.getAnswerValue() == null ? null : ((Selection)mPrompt.getAnswerValue().getValue()).getValue();
		// With no choices, the row is added empty and getAnswer always returns null.
		if (mPrompt.getSelectChoices() != null) {
			for (int i = 0; i < mItems.size(); i++) {
				// Weight 1 on every button gives each an equal share of the row width.
				LinearLayout.LayoutParams rchPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				// The first button gets a 1 px margin on every side and later ones skip the left,
				// so the black row background shows as single 1 px lines between buttons.
				if (i == 0) {
					rchPara.setMargins(1,1,1,1);
				} else if (i == mItems.size()) {
					rchPara.setMargins(1,1,1,1);
				} else {
					rchPara.setMargins(0,1,1,1);
				}
				Button button = new Button(context);
				button.setPadding(0,0,0,0);
				button.setLayoutParams(rchPara);
				button.setText(mItems.get(i).getLabelInnerText());
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
				button.setBackgroundColor(Color.WHITE);
				button.setOnClickListener(this);
				// A read-only prompt yields disabled, unfocusable buttons that ignore clicks.
				button.setEnabled(!mPrompt.isReadOnly());
				button.setFocusable(!mPrompt.isReadOnly());
				button.setGravity(Gravity.CENTER);
				GingerbreadUtil.forceLowerCaseTitleOnButton(button);
				buttons.add(button);

				// A null selectedItem matches no choice, so no button starts selected.
				if (mItems.get(i).getValue().equals(selectedItem)) {
					select(button, true);
				}
				buttonLayout.addView(button);
			}
		}

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(buttonLayout);
		addView(layout);
		initializing=false;
	}

	@Override
	public void onClick(View v) {
		Button clickedBtn = (Button)v;
		// Selecting the clicked button and unselecting all others keeps at most one selected.
		for (Button btn : buttons) {
			if (btn.equals(clickedBtn)) {
				select(btn, true);
			} else {
				select(btn, false);
			}
		}
		if (this.autoAdvance && !initializing) {
			listener.advance();
		}
	}

	@Override
	public void setFocus(Context context) {
		// Hide the IM
		InputMethodManager inputManager = (InputMethodManager)
		context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard, since the scale takes no typed input.
		inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		// The listener goes on each button, because the buttons receive the touches rather than
		// the item itself.
		for (Button btn : buttons) {
			btn.setOnLongClickListener(l);
		}
	}
}
