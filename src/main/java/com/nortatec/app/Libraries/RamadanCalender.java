/*
 * Defines a plain holder for one day of the Ramadan timetable. Its public, mutable fields are set
 * once by the constructor in argument order, with no checks.
 */
package com.nortatec.app.Libraries;

// One day of Ramadan; ramadanDate and currentData are "yyyy-M-d".
public class RamadanCalender {

    public int id;
    public String date;
    public String shuoor;
    public String iftaar;
    public String ramadanDate;
    public String currentData;

    public RamadanCalender(int id, String date, String shuoor, String iftaar, String ramadanDate, String currentData) {
        this.id = id;
        this.date = date;
        this.shuoor = shuoor;
        this.iftaar = iftaar;
        this.ramadanDate = ramadanDate;
        this.currentData = currentData;
    }
}
