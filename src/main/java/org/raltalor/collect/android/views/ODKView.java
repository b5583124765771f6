/*
 * Lays out one form screen as a vertical list: an optional title joining the enclosing groups'
 * texts, then one QuestionWidget per prompt, kept in the widgets list in prompt order. Callers
 * then act on the screen through that list. They collect answers keyed by question index, route
 * incoming binary data, highlight a widget by position, pass on lifecycle calls, and ask whether a
 * fling should be left to a child that scrolls sideways. Widgets are created and initialised only
 * in the constructor, so the list never changes after construction.
 */
package org.raltalor.collect.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteren.xs.android.core.forms.IBinaryWidget;
import com.lanteren.xs.android.core.forms.ItemFactory;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.QuestionWidget;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.stdlib.itemformats.IResizable;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Optional;

/**
 * One screen of a form: the group's title (if any) and one item per question, each built by
 * ItemFactory from its appearance and initialised.
 */
public class ODKView extends LinearLayout {
    /**
     * Stored as given, so getQuestionPrompts returns the very array the screen was built from.
     */
    private final FormEntryPrompt[] questionPrompts;
    /**
     * Holds only the question widgets, in prompt order; the group title view is not in it, so a
     * position here is a prompt position, not a child-view position.
     */
    private final ArrayList<QuestionWidget> widgets = new ArrayList<>();

    public ODKView(Context context, FormEntryPrompt[] questionPrompts, FormEntryCaption[] groups, IFormController formController) {
        super(context);
        this.questionPrompts = questionPrompts;
        setOrientation(VERTICAL);
        setPadding(16, 16, 16, 16);

        // Joins the non-empty long texts of the groups with " > ". Groups Health, one without
        // text, and Sleep give "Health > Sleep". A null or all-empty group array leaves the path
        // empty, and then no title view is added.
        StringBuilder path = new StringBuilder();
        if (groups != null) {
            for (FormEntryCaption group : groups) {
                if (group.getLongText() != null && !group.getLongText().isEmpty()) {
                    path.append(path.length() > 0 ? " > " : "").append(group.getLongText());
                }
            }
        }
        if (path.length() > 0) {
            TextView groupText = new TextView(context);
            groupText.setText(path);
            // The title uses the app-wide question font size, interpreted in dip.
            groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, lanterenXS.getQuestionFontsize());
            addView(groupText);
        }

        // Each widget is initialised before it joins the list and the layout; its width fills the
        // screen and its height follows its content.
        for (FormEntryPrompt prompt : questionPrompts) {
            QuestionWidget widget = ItemFactory.createWidgetFromPrompt(prompt, context, formController);
            widget.init();
            widgets.add(widget);
            addView(widget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public ArrayList<QuestionWidget> getWidgets() {
        return widgets;
    }

    public FormEntryPrompt[] getQuestionPrompts() {
        return questionPrompts;
    }

    public boolean hasComplexWidgets() {
        // One widget with the flag is enough; an empty screen gives false.
        for (QuestionWidget widget : widgets) {
            if (widget.hasComplexFunctionality) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answers of the screen by question index, in screen order. An item with a variable
     * save name also writes its answer's text to that variable.
     */
    public LinkedHashMap<FormIndex, IAnswerData> getAnswers() {
        // A LinkedHashMap keeps screen order; a null answer is still stored under its question
        // index.
        LinkedHashMap<FormIndex, IAnswerData> answers = new LinkedHashMap<>();
        for (QuestionWidget widget : widgets) {
            IAnswerData answer = widget.getAnswer();
            answers.put(widget.getPrompt().getIndex(), answer);
            Optional<String> variableName = widget.getVariableSaveName();
            // The variable is written only when a non-empty name is given and an answer exists. A
            // missing variable is first created with type String and an empty value. It is then
            // set to the answer's display text, again on every call.
            if (variableName != null && variableName.isPresent() && !variableName.get().isEmpty() && answer != null) {
                Variable.getOrCreateVariable(variableName.get(), "String", "").setValue(answer.getDisplayText());
            }
        }
        return answers;
    }

    /** Gives the data to the first item that waits for it. */
    public void setBinaryData(Object answer) {
        for (QuestionWidget widget : widgets) {
            // Only the first widget in screen order that says it is waiting gets the data; when
            // none waits, the data goes nowhere.
            if (widget instanceof IBinaryWidget && ((IBinaryWidget) widget).isWaitingForBinaryData()) {
                ((IBinaryWidget) widget).setBinaryData(answer);
                return;
            }
        }
    }

    /** Marks the item at the given position of the screen (e.g. one whose answer was refused). */
    public void highlightWidgetWithId(int i) {
        // Positions outside 0 to size-1 are ignored. The red tint has alpha 64 of 255, so the
        // widget stays readable, and tints set earlier on other widgets are not cleared.
        if (i >= 0 && i < widgets.size()) {
            widgets.get(i).setBackgroundColor(Color.argb(64, 255, 0, 0));
        }
    }

    public void destroyWidgets(Context context) {
        for (QuestionWidget widget : widgets) {
            widget.destroy(context);
        }
    }

    public void pauseWidgets() {
        for (QuestionWidget widget : widgets) {
            widget.pause();
        }
    }

    public void resumeWidgets(Context context) {
        for (QuestionWidget widget : widgets) {
            widget.resume();
        }
    }

    public void resizeWidgets() {
        for (QuestionWidget widget : widgets) {
            // Only widgets implementing IResizable are asked to resize; the rest are left as they
            // are.
            if (widget instanceof IResizable) {
                ((IResizable) widget).resize();
            }
        }
    }

    public void setFocus(Context context) {
        // Focus goes to the first widget only; an empty screen does nothing.
        if (!widgets.isEmpty()) {
            widgets.get(0).setFocus(context);
        }
    }

    /** True when the fling started on a view that scrolls sideways itself (a slider, a pager...). */
    public boolean suppressFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the starting event counts: its raw coordinates are tested against this view's tree,
        // and without a down event the fling is never suppressed.
        return e1 != null && scrollsSideways(this, (int) e1.getRawX(), (int) e1.getRawY());
    }

    /**
     * Searches depth first from the given view. A hidden view, or one whose visible rectangle
     * misses the point, cuts off its whole subtree. A view that can scroll left or right returns
     * true before its children are visited.
     */
    private static boolean scrollsSideways(View view, int x, int y) {
        Rect bounds = new Rect();
        if (view.getVisibility() != VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return false;
        }
        if (view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollsSideways(group.getChildAt(i), x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
