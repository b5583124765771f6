/*
 * Converts a DateCalendarEvent to and from a JSON object keyed mId, mTitle, mStartTime and
 * mEndTime. Each Calendar is handed back to the Gson context, so whichever Calendar adapter that
 * Gson has registered formats it.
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

public class DateCalendarEventSerializer implements JsonSerializer<DateCalendarEvent>, JsonDeserializer<DateCalendarEvent> {
    @Override
    public DateCalendarEvent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // The id and title keys are required; if either is absent, get returns null and the
        // following call throws.
        long id = jsonObject.get("mId").getAsLong();
        String title = jsonObject.get("mTitle").getAsString();
        Calendar start = jsonDeserializationContext.deserialize(jsonObject.get("mStartTime"), Calendar.class);
        Calendar end = jsonDeserializationContext.deserialize(jsonObject.get("mEndTime"), Calendar.class);


        // The four-argument constructor assigns the resource default color, since color is not in
        // the JSON.
        DateCalendarEvent result = new DateCalendarEvent(id, title,start,end);
        return result;
    }

    @Override
    public JsonElement serialize(DateCalendarEvent dateCalendarEvent, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        // Color, instance day and references are left out, so a round trip keeps only these four
        // values.
        jsonObject.add("mId", jsonSerializationContext.serialize(dateCalendarEvent.getId()));
        jsonObject.add("mTitle", jsonSerializationContext.serialize(dateCalendarEvent.getTitle()));

        jsonObject.add("mStartTime", jsonSerializationContext.serialize(dateCalendarEvent.getStartTime()));
        jsonObject.add("mEndTime", jsonSerializationContext.serialize(dateCalendarEvent.getEndTime()));

        return jsonObject;
    }
}
