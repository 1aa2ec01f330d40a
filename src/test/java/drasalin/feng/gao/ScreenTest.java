/*
 * Keeps the controller and activity that start builds. Every helper reaches views through
 * activity, so start must run first, and after a recreate the activity field must be set again.
 * Most helpers call idle so that work posted to the main looper has run before views or dialogs
 * are read. Dialogs come from ShadowDialog.getLatestDialog and toasts from the application's
 * shadow, both of which accumulate. That is why tests look at the newest toast or count matching
 * texts instead of expecting a clean list.
 */
package drasalin.feng.gao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives MainActivity as its user does: menus, rows of the tree, long presses, dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Stays null until start runs; end skips destruction while it is null, which tests rely on
     * after destroying the activity themselves.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the app and waits for its trap receiver, as every start does. */
    protected MainActivity start() throws Exception {
        String started = RuntimeEnvironment.getApplication().getString(R.string.msg_trapd_started);
        // Counts the started toasts already shown, since toasts from an earlier start in the same
        // test stay on the list. Waiting for the count to rise therefore also works for a second
        // start.
        long before = count(started);
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        waitFor(() -> count(started) > before);
        return activity;
    }

    @After
    public void end() {
        // A start that failed before building the controller leaves nothing to destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work on other threads, running what they post to the main thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // One hundred tries with 100 ms sleeps give the bound of about 10 s. The main looper is
        // drained before each check so that results posted by background threads have been
        // applied.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        // If the condition never held, this final check fails the test with an assertion.
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Each text is read by reflection from the shadow's text field.
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    protected static long count(String toast) {
        // Counts only exact matches, so a toast with extra text is not counted.
        return toasts().stream().filter(toast::equals).count();
    }

    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected ListView tree() {
        return activity.findViewById(R.id.mainTreeView);
    }

    protected List<String> rows() {
        // Each row view is built from the adapter instead of read from on-screen children, so rows
        // scrolled out of view are listed too.
        idle();
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = tree().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, tree()).findViewById(R.id.demo_list_item_level);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The row shown for a node, laid out on the screen. */
    protected View row(String name) {
        // The assertion message lists the current rows when the name is missing.
        int position = rows().indexOf(name);
        assertTrue(name + " in " + rows(), position >= 0);
        ListView tree = tree();
        // Selecting the position and laying the list out at a fixed 480 by 800 makes the row a
        // real child. getChildAt counts from the first visible position; for example, position 12
        // with 10 first visible gives child 2.
        tree.setSelection(position);
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 800);
        return tree.getChildAt(position - tree.getFirstVisiblePosition());
    }

    protected void click(String name) {
        View row = row(name);
        // performItemClick goes through the list's item click listener with the row's position and
        // id, as a tap does.
        tree().performItemClick(row, tree().getPositionForView(row), tree().getItemIdAtPosition(tree().getPositionForView(row)));
        idle();
    }

    /** Clicks each node of a path from the root, expanding it. */
    protected void expand(String... path) {
        // Each click toggles the named node, so every name must be visible when its turn comes and
        // still collapsed; clicking an expanded node collapses it.
        for (String name : path) {
            click(name);
        }
    }

    /** Long-presses a row; the context menu shows as a dialog of its visible items. */
    protected AlertDialog longPress(String name) {
        // performLongClick returns true only if a handler took the long press, and the context
        // menu then shows as the latest dialog.
        assertTrue(row(name).performLongClick());
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static List<String> items(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a MenuItem, so its title is the text the user sees.
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    protected static void clickItem(AlertDialog menu, String title) {
        int position = items(menu).indexOf(title);
        assertTrue(title, position >= 0);
        // Clicks by position among the listed items, found above by matching the title.
        shadowOf(menu).clickOnItem(position);
        idle();
    }

    protected static AlertDialog latestDialog() {
        // Drains the looper first so that a dialog posted by the last click has been shown.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The target dialog's form: 1 the host box, 3 the community, 4 the default-options box, 5 the table. */
    protected AlertDialog targetDialog() {
        menu(R.id.ip_menu_item);
        return latestDialog();
    }

    protected static LinearLayout form(AlertDialog dialog) {
        return (LinearLayout) shadowOf(dialog).getView();
    }

    protected static CComboBox host(AlertDialog dialog) {
        // Casting fails with ClassCastException if the form's children change order.
        return (CComboBox) form(dialog).getChildAt(1);
    }

    /** Row 0 of the table is the timeout, row 1 the retries. */
    protected static EditText tableField(AlertDialog dialog, int row) {
        // The field is cell 1 of the chosen row of the table at child 5.
        return (EditText) ((TableRow) ((TableLayout) form(dialog).getChildAt(5)).getChildAt(row)).getChildAt(1);
    }

    /** Sets the target as its user does; a null timeout ticks the default-options box. */
    protected void setTarget(String address, String community, String timeout, String retries) {
        AlertDialog dialog = targetDialog();
        host(dialog).setText(address);
        ((EditText) form(dialog).getChildAt(3)).setText(community);
        ((CheckBox) form(dialog).getChildAt(4)).setChecked(timeout == null);
        // Timeout and retries are typed only when a timeout is given; with the box ticked, the
        // table fields keep whatever they held.
        if (timeout != null) {
            tableField(dialog, 0).setText(timeout);
            tableField(dialog, 1).setText(retries);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static void press(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // performClick returns false when the button has no click listener, and that fails the
        // test.
        assertTrue(button.performClick());
        idle();
    }
}
