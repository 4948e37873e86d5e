/*
 * Holds a pair of display names, English and Arabic, for one entry.
 */
package com.nortatec.app.Libraries;

public class AdjustSalatTimes {

    public String englisName;
    public String arabicName;

    public AdjustSalatTimes(String englisName, String arabicName) {
        this.englisName = englisName;
        this.arabicName = arabicName;
    }
}
