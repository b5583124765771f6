/*
 * Presents a random subset of a form's questions in shuffled order and keeps a persisted record of
 * the question references already used, so later runs prefer unused ones. The constructor picks
 * the subset once by walking the whole form, and the chosen list ends with an end-of-form index.
 * Navigation then only moves a cursor over that list and jumps the underlying controller to each
 * entry.
 */
package org.raltalor.collect.android.logic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.core.sampling.variables.Variable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.javarosa.core.model.FormIndex;
import org.javarosa.form.api.FormEntryController;

public class RandomFormController extends AbstractFormController {
    /**
     * Cursor into randomIndices. It starts at -1 so the first stepToNextEvent lands on entry 0,
     * and isBeginOfForm and isEndOfForm need it to be at least 0.
     */
    private int index = -1;
    private int count;
    private List<FormIndex> randomIndices;
    private FormEntryController mFormEntryController;
    private Gson gson;
    private Variable usedVariable;

    public RandomFormController(FormEntryController formEntryController, int count) {
        super(formEntryController);
        mFormEntryController = formEntryController;
        // The used-reference set is stored per form name as a JSON string array, starting as an
        // empty array.
        usedVariable = Variable.getOrCreateVariable(mFormEntryController.getModel().getForm().getName() + "_UsedItemFormats", "String", "[]");
        gson = new Gson();

        // Sets the length to the maximum number of questions if count is set to 0
        if (count == 0) {
            this.count = super.getFormLength();
        } else {
            this.count = count;
        }
        calculateIndices();
    }

    private void calculateIndices() {
        Type type = new TypeToken<Set<String>>() {
        }.getType();
        // This set holds the references already shown; filterIndices keeps only the indices whose
        // references are not in it.
        Set<String> notShownRefs = gson.fromJson(usedVariable.getValue(), type);
        List<FormIndex> allIndices = getFormIndices();
        // Caps the request at the number of entries found, so a count larger than the form yields
        // every entry.
        count = Math.min(count, allIndices.size());
        List<FormIndex> notShownIndices = filterIndices(allIndices, notShownRefs);
        if (notShownIndices.size() == 0) {
            notShownRefs.clear();
            notShownIndices = allIndices;
        }

        if (notShownIndices.size() >= count) {
            randomIndices = getRandomIndices(notShownIndices, count);
            saveShownReferences(notShownRefs, randomIndices);
        } else {
            // Adds the already shown indices to the current call
            int diff = count - notShownIndices.size();
            // Example: with 5 entries, 3 already used and count 3, two unused entries remain and
            // diff is 1, so one used entry is drawn again. The stored set is then cleared and
            // holds only that repeated reference.
            List<FormIndex> shownIndices = new ArrayList<>(allIndices);
            shownIndices.removeAll(notShownIndices);
            List<FormIndex> reShownIndices = getRandomIndices(shownIndices, diff);
            notShownIndices.addAll(reShownIndices);
            notShownRefs.clear();
            saveShownReferences(notShownRefs, reShownIndices);
            randomIndices = notShownIndices;
        }
        // terminate the random sequence with an end-of-form index
        randomIndices.add(FormIndex.createEndOfFormIndex());
    }

    private List<FormIndex> filterIndices(List<FormIndex> allIndices, Set<String> notShownRefs) {
        List<FormIndex> notShownIndices = new ArrayList<>();
        for (FormIndex index : allIndices) {
            if (!notShownRefs.contains(index.getReference().toString())) {
                notShownIndices.add(index);
            }
        }
        return notShownIndices;
    }

    /**
     * Collects one FormIndex per question or field-list group by jumping through the form. This
     * moves the shared controller position, so the position is saved first and restored at the
     * end.
     */
    private List<FormIndex> getFormIndices() {
        // get the current position to jump to it later
        FormIndex nativeIndex = getFormIndex();
        List<FormIndex> allIndices = new ArrayList<>();

        // start at the beginning (skip this step)
        FormIndex tmpIndex = mFormEntryController.getModel().incrementIndex(FormIndex.createBeginningOfFormIndex());
        int event;
        while (true) {
            event = jumpToIndex(tmpIndex);
            if (event == FormEntryController.EVENT_END_OF_FORM) {
                break;
            }
            if (event == FormEntryController.EVENT_GROUP && indexIsInFieldList()) {
                allIndices.add(tmpIndex);
                // the field list counts as one index, the indices under it are skipped
                ArrayList<FormIndex> groupIndices = getGroupIndices();
                FormIndex lastGroupIndex = groupIndices.get(groupIndices.size() - 1);
                // jump after the last group index to skip them
                tmpIndex = mFormEntryController.getModel().incrementIndex(lastGroupIndex);
            } else {
                allIndices.add(tmpIndex);
                tmpIndex = mFormEntryController.getModel().incrementIndex(tmpIndex);
            }
        }

        // jump back to the original position
        jumpToIndex(nativeIndex);
        return allIndices;
    }

    private List<FormIndex> getRandomIndices(List<FormIndex> allIndices, int count) {
        // Shuffles the given list in place and returns a view of its first count entries, so a
        // later add to the result also changes the list passed in.
        Collections.shuffle(allIndices);
        return allIndices.subList(0, count);
    }

    private void saveShownReferences(Set<String> notShownRefs, List<FormIndex> randomIndices) {
        for (FormIndex index : randomIndices) {
            String ref = index.getReference().toString();
            notShownRefs.add(ref);
        }
        String notShownRefsWithNewRefs = gson.toJson(notShownRefs);
        usedVariable.setValue(notShownRefsWithNewRefs);
    }

    @Override
    public boolean isBeginOfForm() {
        // True when the current entry first occurs at position 0 of the list.
        return randomIndices.indexOf(randomIndices.get(index)) == 0;
    }

    @Override
    public boolean isEndOfForm() {
        // Looks one entry ahead, or at the current entry when already on the last one. It is
        // therefore true both on the last question and on the end-of-form terminator.
        int lookAhead = index;
        if (index == randomIndices.size() - 1) {
            lookAhead = index;
        } else {
            lookAhead = index + 1;
        }
        FormIndex nextIndex = randomIndices.get(lookAhead);
        return nextIndex.isEndOfFormIndex();
    }

    @Override
    public int stepToNextEvent(boolean stepOverGroup) {
        // At the terminator the cursor stays put and the same index is jumped to again, so
        // repeated calls keep returning the end-of-form event.
        if (index < randomIndices.size() - 1) {
            return jumpToIndex(randomIndices.get(++index));
        }
        return jumpToIndex(randomIndices.get(index));
    }

    @Override
    public int stepToPreviousEvent() {
        if (index > 0) {
            return jumpToIndex(randomIndices.get(--index));
        }
        return jumpToIndex(randomIndices.get(index));
    }

    @Override
    public int getFormLength() {
        return count;
    }
}
