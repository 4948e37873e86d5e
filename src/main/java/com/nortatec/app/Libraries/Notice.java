/*
 * Holds one notice's id, title, owner and creation date as strings, set through the constructor.
 */
package com.nortatec.app.Libraries;

public class Notice {

    public String id;
    public String title;
    public String owner;
    public String createdDate;

    public Notice(String id, String title, String owner, String createdDate) {
        this.id = id;
        this.title = title;
        this.owner = owner;
        this.createdDate = createdDate;
    }
}
