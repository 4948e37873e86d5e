/*
 * Holds one calendar event's name together with its Islamic date and its other date, both as
 * strings.
 */
package com.nortatec.app.Libraries;

public class IslamicCalender {

    public String eventName;
    public String islamicDate;
    public String date;

    public IslamicCalender(String eventName, String islamicDate, String date) {
        this.eventName = eventName;
        this.islamicDate = islamicDate;
        this.date = date;
    }
}
