/*
 * Plain record mirroring one row of the notification table, with public fields assigned straight
 * from the constructor.
 */
package com.nortatec.app.Libraries;

// One row of the notification table; title/description are the mosque's name and address.
public class NotificationList {

    public int id;
    public int notice_id;
    public String title;
    public String description;
    public String notice_type;
    public int notice_isRead;
    public String google_mosque_id;
    public double latitude;
    public double longitude;
    public String notice;
    public String first_name;
    public String last_name;

    /**
     * Parameters follow the column order of the notification table in DbHelper, from id to
     * last_name. notice_isRead stays an int, as it is stored in SQLite.
     */
    public NotificationList(int id, int noticeId, String title, String description, String noticeType, int noticeIsRead,
                            String googleMosqueId, double latitude, double longitude, String notice, String firstName, String lastName) {
        this.id = id;
        this.notice_id = noticeId;
        this.title = title;
        this.description = description;
        this.notice_type = noticeType;
        this.notice_isRead = noticeIsRead;
        this.google_mosque_id = googleMosqueId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.notice = notice;
        this.first_name = firstName;
        this.last_name = lastName;
    }
}
