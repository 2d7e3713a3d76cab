/*
 * Captures the current day, month and year when constructed and formats them as day.month.year,
 * with day and month padded to two digits. The conversion goes through one static
 * GregorianCalendar shared by every instance.
 */
package esign;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A container of date information.
 */
public final class DateStamp implements Serializable {

    private int day, month, year;

    private static GregorianCalendar calendar = new GregorianCalendar();

    public DateStamp() {
        this(new Date());
    }

    private DateStamp(final Date date) {
        setDate(date);
    }

    private void setDate(final Date date) {
        calendar.setTime(date);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
    }

    @Override
    public final String toString() {
        String day;
        String month;
        String year;

        // Values below 10 get a leading zero, so day 5 is written as "05".
        if (this.day < 10) {
            day = "0" + this.day;
        } else {
            day = String.valueOf(this.day);
        }

        if (this.month < 10) {
            month = "0" + this.month;
        } else {
            month = String.valueOf(this.month);
        }

        if (this.year == 0) {
            year = "0000";
        } else {
            year = String.valueOf(this.year);
        }

        return day + "." + month + "." + year;
    }

}
