/*
 * Turns day/month/year-with-time strings into Date objects through a lazily created shared
 * instance.
 */
package app.welcome;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {
    public static DateParser instance;

    public static DateParser getInstance() {
        if (instance == null) {
            instance = new DateParser();
        }
        return instance;
    }


    public Date parseDate(String input) {
        Date date=null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        // The input must follow the same pattern that WelcomeCheckTask formats with; on any parse
        // error the exception is printed and null is returned.
        try {
            date =  sdf.parse(input);
            System.out.println(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
