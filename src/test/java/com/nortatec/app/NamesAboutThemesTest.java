/*
 * Checks the list of 99 names and its string arrays, the About screen, and the theme picker with
 * its preview. The theme tests share the "last_selected_theme" entry in the app's preferences.
 * themes() writes or removes that entry and opens a fresh ThemeActivity, whose apply buttons must
 * be disabled only for the stored theme. Each apply must rewrite the entry.
 */
package com.nortatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.nortatec.app.Activities.*;
import com.nortatec.app.Libraries.PrayerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NamesAboutThemesTest {

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * One names row as arabic|english|meaning|explanation.
     */
    private static String row(View row) {
        return text(row, R.id.arabic) + "|" + text(row, R.id.english) + "|" + text(row, R.id.meaning) + "|" + text(row, R.id.explanation);
    }

    @Test
    public void ninetyNineNamesAreListed() {
        AllahNameActivity a = AppTestSupport.open(AllahNameActivity.class, null).get();
        RecyclerView rv = a.findViewById(R.id.allah_names_rv);
        assertEquals(99, rv.getAdapter().getItemCount());
        assertEquals("الرحمن|Ar-Rahman|The Most Gracious|His mercy reaches every creature in this world.", row(rv.getChildAt(0)));
        // Scrolling and then idling the looper lays out the end of the list, so the last attached
        // child is item 98.
        rv.scrollToPosition(98);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(row(rv.getChildAt(rv.getChildCount() - 1)).matches("الصبور\\|As-Sabur\\|The Patient\\|.+"));
    }

    /**
     * The four arrays are parallel columns, so each must have 99 non-blank entries, and every
     * Arabic name may use only Arabic-block letters and spaces.
     */
    @Test
    public void namesDataIsAlignedAndComplete() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] arabic = res.getStringArray(R.array.allah_names_arabic);
        String[] english = res.getStringArray(R.array.allah_names_english);
        // One set serves both columns: add() returns false on a repeat, so a duplicate Arabic or
        // English name fails, with the Arabic entry as the message.
        Set<String> distinct = new HashSet<>();
        for (String[] column : new String[][]{arabic, english, res.getStringArray(R.array.allah_names_meaning),
                res.getStringArray(R.array.allah_names_explanation)}) {
            assertEquals(99, column.length);
            for (String s : column) assertFalse(s.trim().isEmpty());
        }
        for (int i = 0; i < 99; i++) {
            assertTrue(arabic[i], arabic[i].matches("[\\u0600-\\u06FF ]+") && distinct.add(arabic[i]) && distinct.add(english[i]));
        }
    }

    @Test
    public void aboutOpens() {
        AboutActivity a = AppTestSupport.open(AboutActivity.class, null).get();
        View v = a.getWindow().getDecorView();
        assertEquals("About", a.getSupportActionBar().getTitle().toString());
        assertEquals("Nortatec|Version 1.0", text(v, R.id.about_app_name) + "|" + text(v, R.id.about_version));
        assertTrue(text(v, R.id.about_description).startsWith("Prayer times"));
    }

    /**
     * Stores the chosen theme (null means none) and opens the picker; commit() writes
     * synchronously, so the new screen reads the wanted value.
     */
    private static GridView themes(String stored) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrayerUtil.PREFS_NAME, Context.MODE_PRIVATE).edit().remove("last_selected_theme");
        (stored == null ? prefs : prefs.putString("last_selected_theme", stored)).commit();
        return reopen();
    }

    private static GridView reopen() {
        return AppTestSupport.open(ThemeActivity.class, null).get().findViewById(R.id.gridView1);
    }

    /**
     * The child index equals the item position only while the grid is scrolled to the top.
     */
    private static Button apply(GridView g, int i) {
        return g.getChildAt(i).findViewById(R.id.apply_btn);
    }

    @Test
    public void themesListsFourThemes() {
        GridView g = themes(null);
        assertEquals(4, g.getChildCount());
        // The samples are not in name order: the second theme shows sample_7.
        int[] samples = {R.drawable.sample_1, R.drawable.sample_7, R.drawable.sample_2, R.drawable.sample_3};
        String[] names = {"ThemeResourcesOne", "ThemeResourcesTow", "ThemeResourcesThree", "ThemeResourcesFour"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(g.getChildAt(i), R.id.grid_item_label));
            View image = g.getChildAt(i).findViewById(R.id.grid_item_image);
            assertEquals(samples[i], shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
            assertTrue(apply(g, i).isEnabled());
        }
    }

    @Test
    public void applyMarksTheChosenThemeAndFreesThePreviousOne() {
        // With "0" stored, theme 0's button is disabled; applying theme 2 must disable its button,
        // free theme 0 and store "2".
        GridView g = themes("0");
        assertFalse(apply(g, 0).isEnabled());
        apply(g, 2).performClick();
        assertFalse(apply(g, 2).isEnabled());
        assertTrue(apply(g, 0).isEnabled());
        assertEquals("2", PrayerUtil.getProperty("last_selected_theme", null));
    }

    @Test
    public void firstApplyWithNothingChosenBefore() {
        GridView g = themes(null);
        apply(g, 1).performClick();
        assertEquals("1", PrayerUtil.getProperty("last_selected_theme", null));
        for (int i = 0; i < 4; i++) assertEquals(i != 1, apply(g, i).isEnabled());
        // A fresh picker reads the stored "1" back and disables that theme's button.
        assertFalse(apply(reopen(), 1).isEnabled());
    }

    /**
     * The short h250dp screen does not fit all four items, so the grid scrolls and reuses views.
     */
    @Test
    @Config(qualifiers = "h250dp")
    public void applyWithTheChosenThemeOffScreenAndRecycledItems() {
        GridView g = themes("3");
        // Theme 3 is the stored choice but is off screen when theme 0 is applied.
        apply(g, 0).performClick();
        g.setSelection(3);
        assertTrue(AppTestSupport.waitFor(() -> g.getFirstVisiblePosition() == 2));
        // After the scroll, child 1 is position 3; its button must be enabled, which shows the
        // off-screen choice was freed.
        assertTrue(apply(g, 1).isEnabled());
        // Binding position 1 into the recycled first child must give a working view for theme 1,
        // whose apply stores "1".
        View v = g.getAdapter().getView(1, g.getChildAt(0), g);
        assertEquals("ThemeResourcesTow", text(v, R.id.grid_item_label));
        v.findViewById(R.id.apply_btn).performClick();
        assertEquals("1", PrayerUtil.getProperty("last_selected_theme", null));
    }

    @Test
    public void previewOpensThatThemesSample() {
        // The preview button of the fourth theme starts PreviewThemeActivity, which must show that
        // theme's name and sample_3.
        themes(null).getChildAt(3).findViewById(R.id.preview_btn).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewThemeActivity.class.getName(), intent.getComponent().getClassName());
        PreviewThemeActivity p = AppTestSupport.open(PreviewThemeActivity.class, intent).get();
        assertEquals("ThemeResourcesFour", text(p.getWindow().getDecorView(), R.id.preview_theme_name));
        ImageView image = p.findViewById(R.id.preview_theme_image);
        assertEquals(R.drawable.sample_3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
