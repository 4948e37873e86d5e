/*
 * Tests a mosque's notice board of topics and a notice's comment list, as they come back from the
 * backend. setUp() puts the device in London, gives it a device token and starts logged out;
 * login() writes a user session directly instead of using the form. board() opens the board for a
 * single mosque chosen by its ID, and notice() opens one notice's comments. texts() and shows()
 * read a screen as the joined text of its TextViews, polling until an expected line appears.
 */
package com.nortatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatec.app.Activities.NoticeActivity;
import com.nortatec.app.Activities.NoticeBoardActivity;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    @Before
    public void setUp() {
        AppTestSupport.device(51.5074, -0.1278);
        Settings.deviceToken = "board-test-device";
        // The session's context is set before logout(), so every test starts logged out.
        UserSession.context = RuntimeEnvironment.getApplication();
        UserSession.logout();
    }

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    /**
     * The board is for the mosque at selectedMosquePosition; the list is replaced rather than
     * cleared, so it holds just this mosque.
     */
    private static NoticeBoardActivity board(String googleId, Intent open) {
        Settings.selectedMosquesList = new ArrayList<>();
        Settings.selectedMosquesList.add(new Mosque("9", "Mosque", "London", 51.5, -0.1, googleId));
        Settings.selectedMosquePosition = 0;
        return AppTestSupport.open(NoticeBoardActivity.class, open).get();
    }

    private static NoticeActivity notice(String id) {
        Intent open = new Intent().putExtra("noticeID", id).putExtra("noticeTitle", "Topic");
        return AppTestSupport.open(NoticeActivity.class, open).get();
    }

    /**
     * Depth-first text of a view tree. Each TextView's text, including subclasses such as EditText
     * and Button, is followed by "|", and other leaf views add nothing. A topic row with a title,
     * author and date reads "title|author|date|".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Polls with AppTestSupport.waitFor until the text appears.
     */
    static boolean shows(View root, String text) {
        return AppTestSupport.waitFor(() -> texts(root).contains(text));
    }

    private static void login() throws Exception {
        // Posts are expected to show the author as first and last name joined, here "Omar Farooq".
        UserSession.userData = new JSONObject("{\"id\":\"2\",\"email\":\"omar@example.org\",\"first_name\":\"Omar\",\"last_name\":\"Farooq\"}");
        UserSession.createUserSession();
    }

    @Test
    public void boardListsTopicsWithAuthorAndDate() {
        NoticeBoardActivity board = board("seed-1", null);
        // Topic, author and time must appear in that order within one row.
        assertTrue(shows(board.findViewById(R.id.notice_rv), "Quran class for children on Saturdays|Sara Ahmed|2024-05-04 10:05|"));
    }

    @Test
    public void postingTopicAsksLoginRejectsEmptyAndAddsTopic() throws Exception {
        NoticeBoardActivity board = board("seed-2", null);
        View post = board.findViewById(R.id.post_topic_btn);
        // While logged out, posting only raises a dialog with the login prompt.
        post.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(board.getString(R.string.alert_mosque_detail_notice)));

        login();
        post.performClick();
        // When logged in with an empty title, nothing is posted and a toast asks for a title.
        assertEquals(board.getString(R.string.notice_topic_box_error), ShadowToast.getTextOfLatestToast());

        ((EditText) board.findViewById(R.id.notice_title)).setText("Iftar on Friday");
        post.performClick();
        // The new topic must appear in the list with its author; its time is not checked.
        assertTrue(shows(board.getWindow().getDecorView(), "You have successfully added a new topic"));
        assertTrue(shows(board.findViewById(R.id.notice_rv), "Iftar on Friday|Omar Farooq|"));
    }

    /**
     * Opened as if from a notification, the board starts the comments screen once. Each post
     * reloads the list, and none of those reloads may start it again; draining
     * getNextStartedActivity() counts every start.
     */
    @Test
    public void boardFromNotificationOpensCommentsOnceNotOnEachReload() throws Exception {
        login();
        NoticeBoardActivity board = board("seed-3", new Intent().putExtra("parent", "notification"));
        for (String topic : new String[]{"Tarawih at 8", "Iftar at 6"}) {
            ((EditText) board.findViewById(R.id.notice_title)).setText(topic);
            board.findViewById(R.id.post_topic_btn).performClick();
            assertTrue(shows(board.findViewById(R.id.notice_rv), topic + "|"));
        }
        int opened = 0;
        while (shadowOf(board).getNextStartedActivity() != null) opened++;
        assertEquals(1, opened);
    }

    @Test
    public void offlineBoardTopicAndCommentEndTheLoaderAndSaySo() throws Exception {
        login();
        NoticeActivity notice = notice("2");
        assertTrue(MosqueDetailsTest.loaded(notice));
        // Goes offline only after the notice has loaded; a failed comment must end the loader, say
        // so, and keep the typed text for another try.
        AppTestSupport.offline();
        EditText comment = (EditText) notice.findViewById(R.id.comment_text);
        comment.setText("Which age group?");
        notice.findViewById(R.id.create_comment_btn).performClick();
        assertTrue(shows(notice.getWindow().getDecorView(), "Could not post the comment"));
        assertTrue(comment.isFocusable() && comment.getText().toString().equals("Which age group?"));

        // The board opened offline must show the no-internet message, and a failed topic post must
        // also end the loader.
        NoticeBoardActivity board = board("seed-3", null);
        assertTrue(MosqueDetailsTest.loaded(board) && board.findViewById(R.id.no_internet_error).isShown());
        ((EditText) board.findViewById(R.id.notice_title)).setText("Iftar");
        board.findViewById(R.id.post_topic_btn).performClick();
        assertTrue(shows(board.getWindow().getDecorView(), "Could not add the topic"));
        assertTrue(MosqueDetailsTest.loaded(board));
    }

    @Test
    public void tappingTopicListsItsComments() {
        NoticeBoardActivity board = board("seed-4", null);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.notice_rv);
        assertTrue(shows(list, "Eid prayer at 7:30 in the main hall|"));
        // Tapping the first topic starts NoticeActivity, whose title bar shows the topic title and
        // whose list shows its comments.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        NoticeActivity notice = AppTestSupport.open(NoticeActivity.class, next).get();
        assertEquals("Eid prayer at 7:30 in the main hall", notice.getSupportActionBar().getTitle());
        assertTrue(shows(notice.findViewById(R.id.comments_rv), "JazakAllah for the update|Sara Ahmed|2024-04-08 19:01|"));
    }

    @Test
    public void postingCommentRejectsEmptyAndAddsComment() throws Exception {
        login();
        NoticeActivity notice = notice("2");
        View create = notice.findViewById(R.id.create_comment_btn);
        // An empty comment is refused with a toast; a filled-in one appears with the session's
        // name.
        create.performClick();
        assertEquals(notice.getString(R.string.notice_comment_box_error), ShadowToast.getTextOfLatestToast());

        ((EditText) notice.findViewById(R.id.comment_text)).setText("Which age group?");
        create.performClick();
        assertTrue(shows(notice.findViewById(R.id.comments_rv), "Which age group?|Omar Farooq|"));
    }

    @Test
    public void flaggingCommentThanksUserAndBackendCountsIt() {
        // The test uses its own token, so the flag applies only to this device.
        Settings.deviceToken = "flag-test-device";
        NoticeActivity notice = notice("1");
        RecyclerView list = (RecyclerView) notice.findViewById(R.id.comments_rv);
        assertTrue(shows(list, "Is there a second jamaat?"));
        int i = 0;
        // Searches the attached rows for the comment; shows() has already seen it in the list.
        while (!texts(list.getChildAt(i)).contains("Is there a second jamaat?")) {
            i++;
        }
        list.getChildAt(i).findViewById(R.id.flag_btn).performClick();
        assertTrue(shows(notice.getWindow().getDecorView(), "Thanks for reporting against the comment"));

        // the backend holds this device's flag: the comment no longer comes back for it
        View comments = notice("1").findViewById(R.id.comments_rv);
        // A reloaded notice still lists the other comments, so the missing one was dropped for
        // this device rather than lost to a failed load.
        assertTrue(shows(comments, "JazakAllah for the update"));
        assertFalse(texts(comments).contains("Is there a second jamaat?"));
    }
}
