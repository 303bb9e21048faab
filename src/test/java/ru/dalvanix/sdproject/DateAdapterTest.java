/*
 * Checks DateAdapter as registered with Gson for Date fields. It reads and writes dd.MM.yyyy HH:mm
 * strings, gives null for empty strings, JSON null or any other format, and keeps giving right
 * answers when one Gson instance is shared by several threads. read wraps a raw JSON token in a
 * one-field object, so each test can feed the adapter any value.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import ru.dalvanix.sdproject.Classes.DateAdapter;

/** Dates in the server's JSON, through Gson as ServerApi sets it up. */
public class DateAdapterTest {

    static class Dated {
        Date date;
    }

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    private Date read(String json) {
        return gson.fromJson("{\"date\":" + json + "}", Dated.class).date;
    }

    @Test
    public void dayMonthYearAndMinutesBothWays() {
        Date evening = new GregorianCalendar(2024, Calendar.MARCH, 5, 19, 7).getTime();

        assertEquals(evening, read("\"05.03.2024 19:07\""));
        Dated dated = new Dated();
        dated.date = new GregorianCalendar(2024, Calendar.MARCH, 5, 19, 7, 59).getTime();
        // Writing drops the seconds. A date read back from written JSON therefore equals the
        // minute-precise value, not the original one.
        assertEquals("{\"date\":\"05.03.2024 19:07\"}", gson.toJson(dated));
    }

    @Test
    public void emptyOrUnreadableDatesGiveNull() {
        // An empty string reads as null rather than throwing, and so do JSON null, dashed
        // ISO-style dates and a time without a date below.
        assertNull(read("\"\""));
        assertNull(read("null"));
        assertNull(read("\"2024-03-05 19:07\""));
        assertNull(read("\"19:07\""));
    }

    @Test
    public void datesReadAndWrittenOnSeveralThreadsAtOnceStayRight() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 1; t <= 4; t++) {
            Dated dated = new Dated();
            // Each thread gets its own whole-minute date, built from month index t, day 10t, hour
            // 5t and minute 11t. For example, t=2 gives March 20, 2022 at 10:22. Because there are
            // no seconds, a round trip must return an equal Date.
            dated.date = new GregorianCalendar(2020 + t, t, 10 * t, 5 * t, 11 * t).getTime();
            String json = gson.toJson(dated);
            results.add(pool.submit(() -> {
                for (int i = 0; i < 3000; i++) {
                    // 3000 reads and writes per thread on the shared gson make interleaved use of
                    // the adapter likely. Any wrong date or changed JSON ends that thread with
                    // false.
                    if (!dated.date.equals(gson.fromJson(json, Dated.class).date) || !json.equals(gson.toJson(dated)))
                        return false;
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results)
            assertTrue(result.get());
        pool.shutdown();
    }
}
