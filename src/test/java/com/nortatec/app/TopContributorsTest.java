/*
 * Robolectric tests of the top contributors screen. Each test puts the device in London, sets the
 * city and country in Settings, opens the activity and runs the main looper until the global list
 * shows rows. list() finds a tab's list by the type of its fragment, and rows() reads each row's
 * text. The tests then match that text against ROW, or tap tabs and rows. After each test, tidy()
 * closes the screens that were opened.
 */
package com.nortatec.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nortatec.app.Activities.topContributorsActivity;
import com.nortatec.app.Fragments.TopLocalContributorsFragment;
import com.nortatec.app.Libraries.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopContributorsTest {

    /**
     * String.format fills %s with the expected place. A row is then two space-free words, a comma,
     * the place, a newline, and either "1 mosque" or a count followed by "mosques". For example,
     * "Ali Khan, Lahore Pakistan\nsuggested Jama`at Timings for 3 mosques" matches when the place
     * is ".+".
     */
    private static final String ROW = "\\S+ \\S+, %s\nsuggested Jama`at Timings for (1 mosque|\\d+ mosques)";

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    private topContributorsActivity open(String city, String country) {
        AppTestSupport.device(51.5074, -0.1278);
        // Both values are set before the screen is opened, so they are in place when the activity
        // starts.
        Settings.locationName = city;
        Settings.country = country;
        final topContributorsActivity a = AppTestSupport.open(topContributorsActivity.class, null).get();
        // The test fails here if the global list still has no rows after the 20 s that waitFor
        // allows.
        assertTrue(AppTestSupport.waitFor(new AppTestSupport.Condition() {
            public boolean holds() {
                // list() gives null until the global fragment has a view, so the null check must
                // come before getChildCount.
                return list(a, false) != null && list(a, false).getChildCount() > 0;
            }
        }));
        return a;
    }

    private static ViewGroup list(topContributorsActivity a, boolean local) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // With local true, this takes the TopLocalContributorsFragment; with local false, it
            // takes any other fragment. Fragments without a view are skipped, and the first match
            // is returned.
            if ((f instanceof TopLocalContributorsFragment) == local && f.getView() != null) {
                return (ViewGroup) f.getView().findViewById(R.id.contributer);
            }
        }
        return null;
    }

    private static List<String> rows(ViewGroup rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Non-breaking spaces are turned into plain ones so the text can match ROW and the
            // literal strings.
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.full_list_list)).getText().toString().replace('\u00a0', ' '));
        }
        return out;
    }

    @Test
    public void globalAndLocalTabsListContributors() {
        topContributorsActivity a = open("London", "United Kingdom");
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Global|Local", ((TextView) strip.getChildAt(0)).getText() + "|" + ((TextView) strip.getChildAt(1)).getText());
        List<String> global = rows(list(a, false));
        assertTrue(global.toString().contains("Ali Khan, Lahore Pakistan\n"));
        for (String row : global) {
            assertTrue(row, row.matches(String.format(ROW, ".+")));
        }
        // Tapping the second tab shows the Local page, whose fragment list(a, true) then finds.
        strip.getChildAt(1).performClick();
        List<String> local = rows(list(a, true));
        assertFalse(local.isEmpty());
        for (String row : local) {
            // Every local row must show the city and country from open(), joined by a space.
            assertTrue(row, row.matches(String.format(ROW, "London United Kingdom")));
        }
    }

    @Test
    public void tappingAContributorListsTheirMosques() {
        topContributorsActivity a = open("London", "United Kingdom");
        List<String> global = rows(list(a, false));
        int index = 0;
        while (!global.get(index).startsWith("Sara Ahmed,")) index++;
        list(a, false).getChildAt(index).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sara Ahmed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ListAdapter mosques = ((android.widget.ListView) dialog.findViewById(R.id.listView1)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < mosques.getCount(); i++) items.add(mosques.getItem(i));
        // The dialog's items are "name,country" strings.
        assertTrue(items.toString(), items.contains("Holborn Prayer Hall,United Kingdom"));
        assertTrue(items.toString(), items.contains("London Central Mosque,United Kingdom"));
        // The count shown in the row must equal the number of mosques the dialog lists.
        assertTrue(global.get(index).endsWith(" for " + items.size() + " mosques"));
    }

    @Test
    public void cityWithoutContributorsLeavesLocalEmpty() {
        // The static field is cleared so that no local list left by an earlier test is shown for
        // this city.
        topContributorsActivity.localContributors = null;
        topContributorsActivity a = open("New York", "United States");
        assertEquals(0, ((android.support.v7.widget.RecyclerView) list(a, true)).getAdapter().getItemCount());
        assertFalse(a.findViewById(R.id.loadingPanel).isShown());
    }
}
