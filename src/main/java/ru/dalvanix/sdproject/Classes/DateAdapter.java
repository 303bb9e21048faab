/*
 * Converts JSON strings to Date and back through Gson's deserializer and serializer interfaces.
 * Bad input fails softly: empty or unparsable text becomes null instead of an exception, and a
 * parse error is logged.
 */
package ru.dalvanix.sdproject.Classes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.logging.Logger;

/**
 * Reads and writes dates as day.month.year with 24-hour time and no seconds. The one formatter is
 * shared by every thread, so each use holds its lock.
 */
public class DateAdapter implements JsonDeserializer<Date>,
        JsonSerializer<Date> {

    /**
     * SimpleDateFormat works in the device's default time zone and is lenient by default, so
     * out-of-range parts roll over; for example, day 32 of a month becomes a day in the next
     * month.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Override
    public Date deserialize(JsonElement json, Type type,
                            JsonDeserializationContext context) throws JsonParseException {
        try {
            String dateString = json.getAsString();

            // Empty text skips the formatter and yields null. Only ParseException is caught, so
            // any other failure still propagates.
            if (dateString != null && dateString.length() != 0){
                synchronized (dateFormat) {
                    return dateFormat.parse(dateString);
                }
            }else {
                return null;
            }

        } catch (ParseException e) {
            Logger.info("Failed to parse Date: %s", e);
            return null;
        }
    }

    @Override
    public JsonElement serialize(Date src,
                               Type typeOfSrc,
                               JsonSerializationContext context) {
        String dateStr;
        synchronized (dateFormat) {
            dateStr = dateFormat.format(src);
        }
        return new JsonPrimitive(dateStr);
    }
}
