/*
 * Converts a SummaryResult into a JSON object for Gson. Reaction times are rounded to whole
 * numbers and response speeds to two decimal places through the shared round helper. The four
 * counts pass through the Gson context unchanged.
 */
package com.lanteren.xs.android.cognition.pvt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SummaryResultJsonSerializer implements JsonSerializer {

    private JsonPrimitive round(Double input, double significantDigits){
        // JSON has no literal for NaN or infinity, so these values are written as the strings NaN,
        // Infinity or -Infinity.
        if (input.isNaN() || input.isInfinite()){
            return new JsonPrimitive(input.toString());
        }

        if (significantDigits > 0) {
            // The value is scaled, rounded and scaled back: 12.3456 with 2.0 gives 1234.56, which
            // rounds to 1235 and then becomes 12.35.
            double round = Math.pow(10, significantDigits);
            return new JsonPrimitive(Math.round(round*input)/round);
        } else {
            // Math.round returns a long here, so the value is written as an integer; for example,
            // 245.6 becomes 246.
            return new JsonPrimitive(Math.round(input));
        }
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serialize((SummaryResult) src, typeOfSrc, context);
    }

    public JsonElement serialize(SummaryResult src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("meanReactionTime", round(src.meanReactionTime, 0.0));
        result.add("meanResponseSpeed", round(src.meanResponseSpeed, 2.0));

        result.add("medianReactionTime", round(src.medianReactionTime, 0.0));
        result.add("medianResponseSpeed", round(src.medianResponseSpeed, 2.0));

        result.add("meanTop10PercentResponseSpeed", round(src.meanTop10PercentResponseSpeed, 2.0));
        result.add("meanBottom10PercentResponseSpeed",round(src.meanBottom10PercentResponseSpeed, 2.0));

        // The lapses field is written under the key minorLapses.
        result.add("minorLapses", context.serialize(src.lapses));
        result.add("totalReactions", context.serialize(src.totalReactions));
        result.add("validReactions", context.serialize(src.validReactions));
        result.add("falseStarts", context.serialize(src.falseStarts));

        return result;

    }
}
