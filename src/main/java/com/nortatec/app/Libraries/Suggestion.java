/*
 * Plain mutable record of one suggested prayer time: its id, user name, time text and vote count,
 * plus the isVoted and isOwner flags stored exactly as passed.
 */
package com.nortatec.app.Libraries;

public class Suggestion {

    public String userName;
    public String prayerTime;
    public boolean isVoted;
    public boolean isOwner;
    public int voteCount;
    public String id;

    public Suggestion(String id, String userName, String prayerTime, boolean isVoted, int voteCount, boolean isOwner) {
        this.isVoted = isVoted;
        this.userName = userName;
        this.prayerTime = prayerTime;
        this.id = id;
        this.voteCount = voteCount;
        this.isOwner = isOwner;
    }
}
