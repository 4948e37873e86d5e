/*
 * Plain holder for one name's Arabic form, English form, meaning and explanation, filled in by
 * position through the constructor.
 */
package com.nortatec.app.Libraries;

public class AllahName {

    public String arabicName;
    public String englisName;
    public String meaning;
    public String explanation;

    public AllahName(String arabicName, String englisName, String meaning, String explanation) {
        this.arabicName = arabicName;
        this.englisName = englisName;
        this.meaning = meaning;
        this.explanation = explanation;
    }
}
