/*
 * Holds one comment's text, author, id, creation date and flag count, all set by the constructor
 * and left as public fields.
 */
package com.nortatec.app.Libraries;

public class Comment {

    public String message;
    public String author;
    public String id;
    public String createdDate;
    public int flagCount;

    public Comment(String message, String author, String id, String createdDate, int flagCount) {
        this.message = message;
        this.author = author;
        this.id = id;
        this.createdDate = createdDate;
        this.flagCount = flagCount;
    }
}
