/*
 * Shows a three-digit random number that is not repeated until every number from 0 to 999 has been
 * handed out. The used numbers are kept as a JSON list of integers in the global variable
 * UsedRandomNumbers. init picks a number only when the item has no answer yet, adds it to that
 * list and writes the list back. Once all 1000 numbers are used, the list is emptied and the cycle
 * starts again.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        name = "Display Random Number",
        category = "Output",
        description = "Displays a three digit random number on the screen. This number " +
                "is unique during the study.",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayRandomNumberItem",
        datatype = "string",
        control = "input",
        visibility = Level.BETA,
        weight = "25",
        readonly = "true"
)
public class DisplayRandomNumberItem extends TextItemFormat {

    public DisplayRandomNumberItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }


    @Override
    public void init() {
        super.init();
        // Only a fresh item draws a number; an item that already has an answer keeps it and leaves
        // the shared list untouched.
        if (getAnswer() == null) {
            Variables variables = Variables.getInstance();

            Variable list = variables.get("UsedRandomNumbers");

            // The variable is first created holding an empty JSON array, so the parse below yields
            // an empty list.
            if (list == null)
                list = variables.put("UsedRandomNumbers", new Variable("UsedRandomNumbers", "[]", "String", false));

            Type listType = new TypeToken<List<Integer>>() {
            }.getType();

            Gson gson = new Gson();

            List<Integer> allUsed = gson.fromJson(list.getValue(), listType);

            // A full list would leave no candidates in the generator, so it is reset first.
            if (allUsed.size() == 1000) {
                allUsed.clear();
            }

            Integer rand = RandomNumbersGenerator.getNextRandomNumbers(allUsed);

            allUsed.add(rand);

            list.setValue(gson.toJson(allUsed));

            // Zero-pads to three digits, for example 7 becomes "007".
            mAnswer.setText(String.format("%03d", rand));
        }

        mAnswer.setGravity(Gravity.CENTER);
        mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize + 4);
    }

    public static class RandomNumbersGenerator {

        /**
         * Builds 0–999, removes every number already used, shuffles what is left and returns the
         * first one. This needs at least one unused number, which the reset in init keeps true.
         */
        public static Integer getNextRandomNumbers(List<Integer> allUsed) {
            List<Integer> numbers = getNumberList();
            numbers.removeAll(allUsed);
            Collections.shuffle(numbers);

            return numbers.get(0);
        }

        private static List<Integer> getNumberList() {
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i = 0; i < 1000; i++) {
                numbers.add(i);
            }

            return numbers;
        }
    }

}
