/*
 * Parses day/month/year-with-time strings into Date objects and counts the whole days between two
 * Dates by splitting their millisecond gap into days, hours, minutes and seconds, printing each
 * step to standard output. getInstance creates one shared instance the first time it is called.
 * The instance holds no fields, so both methods behave the same from any instance.
 */
package app.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static DateHelper instance;

    public static DateHelper getInstance(){
        if(instance == null){
            instance = new DateHelper();
        }

        return instance;
    }

    public Date parseDate(String date) {

        Date date1 = null;

        // A new formatter is built on each call, so no formatter state is shared between calls; it
        // uses the default time zone and locale, and the month field may be written with one or
        // two digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        try {

            // Any exception here, such as ParseException for text that doesn't match the pattern,
            // is caught below, so callers get null rather than an exception and must check for it.
            date1 = simpleDateFormat.parse(date);

            System.out.println(date1);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return date1;

    }

    public long countDaysBetween(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        System.out.println("adDate startDate : " + startDate);
        System.out.println("adDate endDate : " + endDate);
        System.out.println("adDate different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division truncates toward zero: a gap of 90,000,000 ms gives 1 day, remainder
        // 3,600,000 gives 1 hour; an end before the start gives a negative count, e.g. -90,000,000
        // gives -1.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);
        System.out.println("adDate elapsedDays : " + elapsedDays);
        // Only the day count is returned; hours, minutes and seconds are only printed.
        return elapsedDays;
    }
}
