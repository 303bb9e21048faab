/*
 * Static helpers for formatting prices, distances, timestamps and phone numbers, converting dp to
 * pixels, reading screen size and SIM state, showing alerts, and working out opening hours for
 * brands and shops. The hours logic first checks whether the previous weekday's schedule, from
 * DateUtils.getPreviousWeekday, is still running now, which can only happen when its end hour is
 * before its start hour. If it is not running, the logic falls back to the entity's worksStartHour
 * and worksEndHour values. isBrandOpenNow and brandWorkHours apply this to BrandEntity,
 * isShopOpenNow and shopWorkHours to ShopEntity, and closedBrandsMessage runs isBrandOpenNow for
 * each brand in the basket.
 */
package app.net.api;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.R;

public class ShopUtils {

    /**
     * Returns null when no basket brand is closed, or one line per closed brand joined with "\n".
     * It opens the default Realm and closes it after the loop.
     */
    public static String closedBrandsMessage(Context context) {
        String message = null;

        Realm realm = Realm.getDefaultInstance();
        // Brand ids are the keys of Basket.getTotalByBrand, so each brand with items in the basket
        // is checked once.
        for (String brandId : Basket.getTotalByBrand(context).keySet()) {
            RealmQuery<BrandEntity> query = realm.where(BrandEntity.class);
            query.equalTo("idString", brandId);
            BrandEntity brand = query.findFirst();
            if (!isBrandOpenNow(brand)) {

                String currentMessage;
                Calendar cal = new GregorianCalendar();
                cal.setTime(new Date());

                int weekday;
                // Before noon the weekday comes from DateUtils.getWeekdayMondayBased, from noon on
                // from getWeekdaySundayBased; that weekday picks whose opening time the message
                // quotes.
                if (cal.get(Calendar.HOUR_OF_DAY) < 12)
                    weekday = DateUtils.getWeekdayMondayBased();
                else
                    weekday = DateUtils.getWeekdaySundayBased();

                int brandOpenHours = brand.getWorkStartHourForDayOfWeek(weekday);
                int brandOpenMinutes = brand.getWorkStartMinuteForDayOfWeek(weekday);

                // %02d pads both parts, so an opening at 9 h 5 min reads 09:05.
                currentMessage = String.format("Заведение \"%s\" сейчас не работает, заказ будет обработан в %02d:%02d",
                        brand.getTitle(), brandOpenHours, brandOpenMinutes);

                if (message == null)
                    message = currentMessage;
                else
                    message = String.format("%s\n%s", message, currentMessage);
            }
        }
        realm.close();
        return message;
    }

    /**
     * Shows the previous weekday's hours while that day's shift still runs past midnight,
     * otherwise the brand's worksStartHour/worksEndHour values.
     */
    public static String brandWorkHours(BrandEntity brand) {

        Calendar currentTimeCal = new GregorianCalendar();
        currentTimeCal.setTime(new Date());
        currentTimeCal.set(Calendar.SECOND, 0);
        Date currentTime = currentTimeCal.getTime();

        currentTimeCal.add(Calendar.DATE, -1);
        Date yesterday = currentTimeCal.getTime();

        int weekday = DateUtils.getPreviousWeekday();

        Calendar endTime = new GregorianCalendar();
        // If the end hour is not before the start hour, the shift ended on yesterday's date and
        // now is always past it; otherwise it ends today. Example: previous day 18:00–2:00, now
        // 1:30, end is today 2:00, so "Сегодня работаем с 18:00 до 2:00" is returned.
        if (brand.getWorkEndHourForDayOfWeek(weekday) >= brand.getWorkStartHourForDayOfWeek(weekday)) {
            endTime.setTime(yesterday);
        } else {
            endTime.setTime(currentTime);
        }
        endTime.set(Calendar.HOUR_OF_DAY, brand.getWorkEndHourForDayOfWeek(weekday));
        endTime.set(Calendar.MINUTE, brand.getWorkEndMinuteForDayOfWeek(weekday));

        if (currentTime.compareTo(endTime.getTime()) < 0) {
            return String.format("Сегодня работаем с %d:%02d до %d:%02d",
                    brand.getWorkStartHourForDayOfWeek(weekday),
                    brand.getWorkStartMinuteForDayOfWeek(weekday),
                    brand.getWorkEndHourForDayOfWeek(weekday),
                    brand.getWorkEndMinuteForDayOfWeek(weekday));
        } else {
            return String.format("Сегодня работаем с %d:%02d до %d:%02d",
                    brand.worksStartHour(), brand.worksStartMinute(), brand.worksEndHour(), brand.worksEndMinute());
        }
    }

    public static String formatTimestamp(Date date) {

        // The pattern gives two-digit day and month, four-digit year, then 24-hour hour and minute
        // with no separators: twelve characters in the default time zone. A new formatter per call
        // keeps SimpleDateFormat, which is not thread-safe, unshared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyHHmm");
        return simpleDateFormat.format(date);
    }

    public static String formatRubles(int value) {
        // From Lollipop on the value gets the ruble sign, below it the Cyrillic letter Р; no digit
        // grouping either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return String.format("%d ₽", value);
        else
            return String.format("%d Р", value);
    }

    public static String formatDistance(ShopEntity shop) {

        // A distance of exactly 100000 yields an empty string.
        if (shop.getDistance() == 100000) {
            return "";
        }
        else
        if (shop.getDistance() < 1000)
            return String.format("%d м", shop.getDistance());
        else
            return String.format("%.1f км", shop.getDistance() / 1000.f);
    }

    /**
     * Same previous-day logic as brandWorkHours, applied to a ShopEntity, returning only "start –
     * end" such as "10:00 – 22:00".
     */
    public static String shopWorkHours(ShopEntity shop) {

        Calendar currentTimeCal = new GregorianCalendar();
        currentTimeCal.setTime(new Date());
        currentTimeCal.set(Calendar.SECOND, 0);
        Date currentTime = currentTimeCal.getTime();

        currentTimeCal.add(Calendar.DATE, -1);
        Date yesterday = currentTimeCal.getTime();

        int weekday = DateUtils.getPreviousWeekday();

        Calendar endTime = new GregorianCalendar();
        if (shop.getWorkEndHourForDayOfWeek(weekday) >= shop.getWorkStartHourForDayOfWeek(weekday)) {
            endTime.setTime(yesterday);
        } else {
            endTime.setTime(currentTime);
        }
        endTime.set(Calendar.HOUR_OF_DAY, shop.getWorkEndHourForDayOfWeek(weekday));
        endTime.set(Calendar.MINUTE, shop.getWorkEndMinuteForDayOfWeek(weekday));

        if (currentTime.compareTo(endTime.getTime()) < 0) {
            return String.format("%d:%02d – %d:%02d",
                    shop.getWorkStartHourForDayOfWeek(weekday),
                    shop.getWorkStartMinuteForDayOfWeek(weekday),
                    shop.getWorkEndHourForDayOfWeek(weekday),
                    shop.getWorkEndMinuteForDayOfWeek(weekday));
        } else {
            return String.format("%d:%02d – %d:%02d",
                    shop.worksStartHour(), shop.worksStartMinute(), shop.worksEndHour(), shop.worksEndMinute());
        }
    }

    public static String cleanPhone(String phone) {

        // Only parentheses, hyphens and spaces are removed, so "(12) 3-4" becomes "1234"; phone
        // must not be null.
        return phone.replace("(","")
                .replace(")", "")
                .replace("-", "")
                .replace(" ", "");
    }

    public static int dpToPx(Context context, int dp) {

        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int)((float) dp * density + 0.5f);
    }



    /**
     * Fills a Point with the default display's width and height in pixels.
     */
    public static Point getScreenSize(Context context) {

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        return sizePoint;
    }

    /**
     * The brand is open if the previous weekday's shift is still running, or if now lies between
     * today's start and end, both ends included.
     */
    public static boolean isBrandOpenNow(BrandEntity brand) {

        Calendar currentTimeCal = new GregorianCalendar();
        currentTimeCal.setTime(new Date());
        // Seconds are cleared, but milliseconds from now stay in every time derived from this
        // calendar.
        currentTimeCal.set(Calendar.SECOND, 0);
        Date currentTime = currentTimeCal.getTime();

        currentTimeCal.add(Calendar.DATE, -1);
        Date yesterday = currentTimeCal.getTime();

        currentTimeCal.setTime(currentTime);
        // An end hour before the start hour means the shift closes after midnight, so the end
        // moves to tomorrow. With 18:00–2:00 at 20:00, the end is tomorrow 2:00 and the brand is
        // open.
        if (brand.worksEndHour() < brand.worksStartHour()) {
            currentTimeCal.add(Calendar.DATE, 1);
        }
        currentTimeCal.set(Calendar.HOUR_OF_DAY, brand.worksEndHour());
        currentTimeCal.set(Calendar.MINUTE, brand.worksEndMinute());
        Date endWorkTime = currentTimeCal.getTime();

        currentTimeCal.setTime(currentTime);
        currentTimeCal.set(Calendar.HOUR_OF_DAY, brand.worksStartHour());
        currentTimeCal.set(Calendar.MINUTE, brand.worksStartMinute());
        Date startWorkTime = currentTimeCal.getTime();

        int weekday = DateUtils.getPreviousWeekday();

        Calendar endDayTime = new GregorianCalendar();
        if (brand.getWorkEndHourForDayOfWeek(weekday) >= brand.getWorkStartHourForDayOfWeek(weekday)) {
            endDayTime.setTime(yesterday);
        } else {
            endDayTime.setTime(currentTime);
        }
        endDayTime.set(Calendar.HOUR_OF_DAY, brand.getWorkEndHourForDayOfWeek(weekday));
        endDayTime.set(Calendar.MINUTE, brand.getWorkEndMinuteForDayOfWeek(weekday));


        // The checks run in this order and the first match wins. For 10:00–22:00 daily at 23:00,
        // the previous end was yesterday 22:00, 23:00 is not before 10:00, and it is after 22:00,
        // so the result is false.
        if (currentTime.compareTo(endDayTime.getTime()) < 0) {
            // Ещё идёт рабочее время предыдущего дня
            return true;
        }
        else
        if (currentTime.compareTo(startWorkTime) < 0) {
            // Сегодня ещё не открылись
            return false;
        }
        else
        if (currentTime.compareTo(endWorkTime) > 0) {
            // Рабочий день уже закончился
            return false;
        }

        return true;
    }

    /**
     * Mirrors isBrandOpenNow step for step, using the same schedule getters on a ShopEntity.
     */
    public static boolean isShopOpenNow(ShopEntity shop) {

        Calendar currentTimeCal = new GregorianCalendar();
        currentTimeCal.setTime(new Date());
        currentTimeCal.set(Calendar.SECOND, 0);
        Date currentTime = currentTimeCal.getTime();

        currentTimeCal.add(Calendar.DATE, -1);
        Date yesterday = currentTimeCal.getTime();

        currentTimeCal.setTime(currentTime);
        if (shop.worksEndHour() < shop.worksStartHour()) {
            currentTimeCal.add(Calendar.DATE, 1);
        }
        currentTimeCal.set(Calendar.HOUR_OF_DAY, shop.worksEndHour());
        currentTimeCal.set(Calendar.MINUTE, shop.worksEndMinute());
        Date endWorkTime = currentTimeCal.getTime();

        currentTimeCal.setTime(currentTime);
        currentTimeCal.set(Calendar.HOUR_OF_DAY, shop.worksStartHour());
        currentTimeCal.set(Calendar.MINUTE, shop.worksStartMinute());
        Date startWorkTime = currentTimeCal.getTime();

        int weekday = DateUtils.getPreviousWeekday();

        Calendar endDayTime = new GregorianCalendar();
        if (shop.getWorkEndHourForDayOfWeek(weekday) >= shop.getWorkStartHourForDayOfWeek(weekday)) {
            endDayTime.setTime(yesterday);
        } else {
            endDayTime.setTime(currentTime);
        }
        endDayTime.set(Calendar.HOUR_OF_DAY, shop.getWorkEndHourForDayOfWeek(weekday));
        endDayTime.set(Calendar.MINUTE, shop.getWorkEndMinuteForDayOfWeek(weekday));


        if (currentTime.compareTo(endDayTime.getTime()) < 0) {
            // Ещё идёт рабочее время предыдущего дня
            return true;
        }
        else
        if (currentTime.compareTo(startWorkTime) < 0) {
            // Сегодня ещё не открылись
            return false;
        }
        else
        if (currentTime.compareTo(endWorkTime) > 0) {
            // Рабочий день уже закончился
            return false;
        }

        return true;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // A missing TelephonyManager gives false; otherwise only SIM_STATE_READY gives true.
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }

    public static void showAlert(Context context, String title, String message) {

        // Uses R.style.DialogTheme; showing needs a context that can host a window, such as an
        // Activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.DialogTheme);

        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // A null listener makes OK just dismiss the dialog.
        alertBuilder.setNeutralButton("OK", null);

        alertBuilder.show();
    }
}
