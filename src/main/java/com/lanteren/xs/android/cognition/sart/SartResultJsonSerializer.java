/*
 * Writes a SartResult as a flat JSON object of its four integer counts, copying each field
 * straight into a JSON number without using the Gson context.
 */
package com.lanteren.xs.android.cognition.sart;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SartResultJsonSerializer implements JsonSerializer {

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serialize((SartResult) src, typeOfSrc, context);
    }

    public JsonElement serialize(SartResult src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.add("omissionErrors", new JsonPrimitive(src.omissionErrors));
        // The commissionErrors field is written under the singular key commissionError, the name
        // given in SartResult's JSON description.
        result.add("commissionError", new JsonPrimitive(src.commissionErrors));
        result.add("errorSum", new JsonPrimitive(src.errorSum));
        result.add("correct", new JsonPrimitive(src.correct));
        return result;
    }
}
