/*
 * Checks CComboBox's item list in a plain Robolectric activity. Changing the list given to
 * setSuggestionSource afterwards does not change the items. Removing the selected text drops that
 * item and blanks the box. Removing text that is not an item shows a toast and leaves the list as
 * it was.
 */
package drasalin.feng.gao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CComboBoxTest {
    @Test
    public void hostListOffersRemovesAndRefusesUnlistedHosts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CComboBox box = new CComboBox(activity);
        ArrayList<String> hosts = new ArrayList<String>(Arrays.asList("10.0.0.1", "agent:1161", "router"));
        box.setSuggestionSource(hosts);
        // Clearing the caller's list afterwards shows that the box holds its own items, since all
        // three are still listed.
        hosts.clear();
        assertArrayEquals(new String[]{"10.0.0.1", "agent:1161", "router"}, box.getItems());

        box.setText("agent:1161");
        box.removeSelectedItem();
        assertArrayEquals(new String[]{"10.0.0.1", "router"}, box.getItems());
        assertEquals("", box.getText());

        box.setText("unknown");
        box.removeSelectedItem();
        assertEquals(activity.getString(R.string.msg_no_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(2, box.getItems().length);
    }
}
