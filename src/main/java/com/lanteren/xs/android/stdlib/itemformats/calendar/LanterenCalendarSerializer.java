/*
 * Writes a Calendar as a JSON object of year, month, day, hour, minute and second, and rebuilds a
 * Calendar from that shape. Time zone and milliseconds are not stored, so reading uses the
 * device's default zone and zero milliseconds.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;

public class LanterenCalendarSerializer implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {


    @Override
    public Calendar deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject j = (JsonObject) jsonElement.getAsJsonObject();
        // Starts from the current time in the default zone; every date and time field is then
        // overwritten below.
        Calendar result = Calendar.getInstance();
        // Each key is required; a missing one yields null from get and the call throws.
        result.set(Calendar.YEAR,j.get("year").getAsInt());
        // JSON months run 1 to 12 while Calendar.MONTH is 0-based, so March is stored as 3 and set
        // as 2.
        result.set(Calendar.MONTH,j.get("month").getAsInt() - 1);
        result.set(Calendar.DAY_OF_MONTH,j.get("dayOfMonth").getAsInt());
        result.set(Calendar.HOUR_OF_DAY,j.get("hourOfDay").getAsInt());
        result.set(Calendar.MINUTE,j.get("minute").getAsInt());
        result.set(Calendar.SECOND,j.get("second").getAsInt());
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    @Override
    public JsonElement serialize(Calendar cal, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject j = new JsonObject();
        j.add("year",jsonSerializationContext.serialize(cal.get(Calendar.YEAR)));
        j.add("month", jsonSerializationContext.serialize(cal.get(Calendar.MONTH) + 1));
        j.add("dayOfMonth",jsonSerializationContext.serialize(cal.get(Calendar.DAY_OF_MONTH)));
        j.add("hourOfDay",jsonSerializationContext.serialize(cal.get(Calendar.HOUR_OF_DAY)));
        j.add("minute",jsonSerializationContext.serialize(cal.get(Calendar.MINUTE)));
        j.add("second",jsonSerializationContext.serialize(cal.get(Calendar.SECOND)));
        return j;
    }
}
