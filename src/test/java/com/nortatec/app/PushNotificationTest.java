/*
 * Tests for push handling. push builds the message Intent that the push service would deliver and
 * runs PushMessageHandler on it directly. The tests then check the notifications list, the home
 * toolbar badge, the read flag stored in the notification table, and the activity that opening a
 * notification launches. started waits for a launch of one given screen, and isRead queries the
 * database through DbHelper. setUp places the device at the London coordinates and zeroes the
 * static notification counter; tidy clears the shared state afterwards.
 */
package com.nortatec.app;

import static com.nortatec.app.NoticeBoardTest.shows;
import static com.nortatec.app.NoticeBoardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Activities.NoticeActivity;
import com.nortatec.app.Activities.NoticeBoardActivity;
import com.nortatec.app.Activities.NotificationActivity;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Services.PushMessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.device(51.5074, -0.1278);
        app = RuntimeEnvironment.getApplication();
        // Settings fields are static and outlive each test, so the counter is reset to start every
        // badge count from zero.
        Settings.notificationCounter = 0;
    }

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    /**
     * Every extra is a string, including lat and lng. startCommand hands the message to the
     * handler at once, as one delivery.
     */
    private void push(String type, String noticeId, String mosque, String gid, String notice) {
        Intent message = new Intent().putExtra("notice_type", type).putExtra("notice_id", noticeId)
                .putExtra("notice_title", mosque).putExtra("notice_desc", "London").putExtra("google_mosque_id", gid)
                .putExtra("lat", "51.51").putExtra("lng", "-0.07").putExtra("notice", notice)
                .putExtra("first_name", "Omar").putExtra("last_name", "Farooq");
        Robolectric.buildService(PushMessageHandler.class, message).create().startCommand(0, 1);
    }

    /**
     * Returns notice_isRead for the first row with this id. The row must already exist, because
     * the cursor is read at position 0 without a check.
     */
    private int isRead(String noticeId) {
        Cursor c = new DbHelper(app).getReadableDatabase()
                .rawQuery("SELECT notice_isRead FROM notification WHERE notice_id = ?", new String[]{noticeId});
        c.moveToFirst();
        return c.getInt(0);
    }

    /**
     * Pulls started activities off the queue until one targets the given screen; launches of other
     * screens are dropped. The one-element array lets the lambda hand the Intent back.
     */
    private Intent started(Class<?> screen) {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    @Test
    public void pushShowsInNotificationsNewestFirstUnread() {
        push("comment", "1", "East London Mosque", "seed-4", "JazakAllah");
        push("notice", "2", "Holborn Prayer Hall", "seed-1", "Quran class");
        NotificationActivity screen = AppTestSupport.open(NotificationActivity.class, null).get();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerview);
        assertTrue(shows(list, "East London Mosque"));
        // Non-breaking spaces become plain spaces before matching. The notice pushed second must
        // come before the comment pushed first, so the list puts the newest first.
        assertTrue(texts(list).replace('\u00a0', ' ').matches(" *Omar Farooq, created a Notice at +Holborn Prayer Hall.*"
                + "\\| *Omar Farooq, commented on +East London Mosque.*"));
        // Unread state is checked through the first row's background, which must be the body
        // colour.
        assertEquals(app.getResources().getColor(R.color.body), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void pushRaisesHomeBadge() {
        HomeActivity home = AppTestSupport.open(HomeActivity.class, null).get();
        // Lets home finish its start-up work before the push arrives, so the badge reflects the
        // push alone.
        AppTestSupport.settle();
        push("notice", "2", "Holborn Prayer Hall", "seed-1", "Quran class");
        assertTrue(AppTestSupport.waitFor(() -> ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_notifications).getActionView().findViewById(R.id.actionbar_notifcation_textview).isShown()));
        // A "|1|" match needs a toolbar text that is exactly "1".
        assertTrue(shows(home.findViewById(R.id.toolbar), "|1|"));
    }

    @Test
    public void tappingCommentNotificationOpensCommentsAndMarksRead() {
        push("comment", "1", "East London Mosque", "seed-4", "JazakAllah");
        // Reads the content Intent of the posted system notification, which is what a tap would
        // deliver.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        ActivityController<HomeActivity> home = AppTestSupport.open(HomeActivity.class, tap);
        Intent board = started(NoticeBoardActivity.class);
        home.pause().stop();
        assertEquals("notification", board.getStringExtra("parent"));
        // The notice is already marked read once home handles the tap, before the board screen
        // itself opens.
        assertEquals(1, isRead("1"));

        AppTestSupport.open(NoticeBoardActivity.class, board);
        // A board opened with parent "notification" goes straight on to the notice screen for the
        // pushed id.
        assertEquals("1", started(NoticeActivity.class).getStringExtra("noticeID"));
    }

    @Test
    public void tappingListedNoticeOpensBoardAndMarksRead() {
        push("notice", "2", "Holborn Prayer Hall", "seed-1", "Quran class");
        NotificationActivity screen = AppTestSupport.open(NotificationActivity.class, null).get();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerview);
        assertTrue(shows(list, "Holborn"));
        list.getChildAt(0).performClick();
        Intent open = started(NoticeBoardActivity.class);
        assertEquals(1, isRead("2"));

        NoticeBoardActivity board = AppTestSupport.open(NoticeBoardActivity.class, open).get();
        assertTrue(shows(board.findViewById(R.id.notice_rv), "Quran class for children"));
        // A board opened from the list stays put. Unlike the comment path, it launches nothing
        // further.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyNotificationsShowNoRecordText() {
        NotificationActivity screen = AppTestSupport.open(NotificationActivity.class, null).get();
        TextView none = (TextView) screen.findViewById(R.id.no_record_found);
        // With no stored notifications, the placeholder text shows instead of rows.
        assertTrue(none.isShown());
        assertEquals(screen.getString(R.string.la_no_notifications), none.getText().toString());
    }
}
