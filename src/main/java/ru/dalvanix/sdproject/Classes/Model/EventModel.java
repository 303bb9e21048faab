/*
 * One event read from JSON by initWithJson, which needs every key present and reads the date in
 * day.month.year hour:minute form.
 */
package ru.dalvanix.sdproject.Classes.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModel {

    public String eventId;
    public String brandId;
    public Date date;
    public String title;
    public String info;
    public String img;

    /**
     * A missing key throws JSONException and a badly shaped date throws ParseException; fields set
     * before the failure keep their new values.
     */
    public void initWithJson(JSONObject json) throws JSONException, ParseException {
        this.eventId = json.getString("eventId");
        this.brandId = json.getString("brandId");
        String dateString = json.getString("date");
        // The date is parsed in the device's default time zone.
        this.date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).parse(dateString);
        this.title = json.getString("title");
        this.info = json.getString("info");
        this.img = json.getString("img");
    }
}
