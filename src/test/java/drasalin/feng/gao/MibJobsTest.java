package drasalin.feng.gao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import snmp.feng.gao.TestAgent;

/** The MIB jobs of the app, from its menus, its tree and the system's file chooser. */
public class MibJobsTest extends ScreenTest {
    /**
     * A small SMIv2 module that puts testMIB under enterprises 99999 with one read-only scalar,
     * testValue, so loading it adds testMIB and testValue below enterprises in the tree.
     */
    private static final String TEST_MIB = "TEST-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS MODULE-IDENTITY, OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI;\n"
            + "testMIB MODULE-IDENTITY LAST-UPDATED \"202601010000Z\" ORGANIZATION \"tests\"\n"
            + "    CONTACT-INFO \"tests\" DESCRIPTION \"A module for the tests.\" ::= { enterprises 99999 }\n"
            + "testValue OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-only STATUS current\n"
            + "    DESCRIPTION \"A value.\" ::= { testMIB 1 }\n"
            + "END\n";

    /**
     * Reads the resource id that the row's first child, an ImageView, was drawn from. row() lays
     * the tree out first so that the child view exists.
     */
    private int icon(String name) {
        ImageView icon = (ImageView) ((LinearLayout) row(name)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Picks a file in the system chooser that the file menu opens. */
    private void pick(String name, String content) throws Exception {
        // The shared folder is created only when none exists yet, so later picks reuse it and
        // picking the same name again overwrites the earlier file.
        if (MibFilesProvider.folder == null || !MibFilesProvider.folder.exists()) {
            MibFilesProvider.folder = Files.createTempDirectory("picked").toFile();
        }
        Robolectric.setupContentProvider(MibFilesProvider.class, "mibs");
        Files.writeString(new File(MibFilesProvider.folder, name).toPath(), content);
        menu(R.id.file_menu_item);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's own intent goes back with RESULT_OK, and the picked file's URI is carried
        // as the data of a new intent.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://mibs/" + name)));
        // Lets queued main-thread work finish so that new rows and toasts are visible to the
        // caller's next assertion.
        idle();
    }

    /**
     * Returns the text of the modules dialog, which either lists the loaded module names or says
     * that none are loaded.
     */
    private String modulesDialog() {
        menu(R.id.modules_menu_item);
        return message(latestDialog());
    }

    @Test
    public void startLoadsTheDefaultModulesReadsTheSettingsAndStartsTheTrapReceiver() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Writing trapsettings before start makes the app listen on 4777, not the 3888 that the
        // other tests see. The content is the port and a newline, the same form the trap dialog
        // saves.
        Files.writeString(new File(files, "trapsettings").toPath(), "4777\n");
        start();
        // After start the tree shows only the collapsed root.
        assertEquals(List.of("iso"), rows());
        // (?s) lets .* cross the line breaks of the dialog text; the pattern also needs SNMPv2-MIB
        // to be listed before IF-MIB.
        assertTrue(modulesDialog().matches("(?s).*SNMPv2-MIB.*IF-MIB.*"));
        menu(R.id.trap_menu_item);
        assertEquals("Trap Receiver (Listening Port #4777)", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void clicksExpandAndCollapseRowsWithNamesAndIcons() throws Exception {
        start();
        // Clicking a collapsed row inserts its children directly below it.
        click("iso");
        assertEquals(List.of("iso", "org"), rows());
        expand("org", "dod", "internet", "mgmt", "mib-2", "system");
        assertTrue(rows().containsAll(List.of("system", "sysDescr", "interfaces", "ifMIB")));
        // scalar marks a leaf, open marks an expanded group and close marks a group still
        // collapsed, as interfaces is here.
        assertEquals(R.drawable.scalar, icon("sysDescr"));
        assertEquals(R.drawable.open, icon("system"));
        assertEquals(R.drawable.close, icon("interfaces"));
        // Collapsing the root hides every descendant, even those still expanded below it.
        click("iso");
        assertEquals(List.of("iso"), rows());
    }

    @Test
    public void contextMenuShowsOidDataTypeAndGroupMembers() throws Exception {
        start();
        expand("iso", "org", "dod", "internet", "mgmt", "mib-2", "system");
        // The items after the OID depend on the node kind: a scalar offers Get, while the ifDescr
        // column below offers Get-Bulk and Walk.
        assertEquals(List.of("OID: 1.3.6.1.2.1.1.1", "Data Type: DisplayString", "SNMP Get"), items(longPress("sysDescr")));
        expand("interfaces", "ifTable", "ifEntry");
        assertEquals(List.of("OID: 1.3.6.1.2.1.2.2.1.2", "Data Type: DisplayString", "SNMP Get-Bulk", "SNMP Walk"),
                items(longPress("ifDescr")));
        // ifIndex is the index column of ifEntry, so its row shows the key icon, not scalar.
        assertEquals(R.drawable.key, icon("ifIndex"));

        expand("ifMIB", "ifConformance", "ifGroups");
        // For a group node the second item names the kind instead of a data type, and choosing it
        // opens a dialog listing the group's members.
        AlertDialog menu = longPress("ifGeneralInformationGroup");
        assertEquals(List.of("OID: 1.3.6.1.2.1.31.2.1.10", "Object Group", "SNMP Get-Bulk", "SNMP Walk"), items(menu));
        clickItem(menu, "Object Group");
        AlertDialog members = latestDialog();
        assertEquals("Object Group Members", shadowOf(members).getTitle().toString());
        assertTrue(message(members).contains("ifDescr"));
    }

    @Test
    public void loadingAMibFileAddsItsNodesOrSaysWhyNot() throws Exception {
        start();
        pick("TEST-MIB.mib", TEST_MIB);
        expand("iso", "org", "dod", "internet", "private", "enterprises", "testMIB");
        assertTrue(rows().contains("testValue"));

        // Picking the same module again is refused with a toast, and the module already loaded
        // stays in place.
        pick("TEST-MIB.mib", TEST_MIB);
        assertTrue(toasts().contains("Module TEST-MIB is already loaded."));
        // This module imports from a module that cannot be found, so the load fails. The last
        // toast is read because the earlier picks in this test left toasts of their own.
        pick("BAD-IMPORT-MIB.mib", "BAD-IMPORT-MIB DEFINITIONS ::= BEGIN\n"
                + "IMPORTS enterprises FROM SNMPv2-SMI MissingThing FROM NO-SUCH-MIB;\n"
                + "badMIB OBJECT IDENTIFIER ::= { enterprises 99998 }\nEND\n");
        assertEquals("Failed to load imports: SNMPv2-SMI MissingThing", toasts().get(toasts().size() - 1));
        // A file that is not a module fails with a message naming NOTES, which is the file name
        // without its extension, in capitals.
        pick("notes.txt", "just some notes\n");
        assertEquals("Failed to load module NOTES.", toasts().get(toasts().size() - 1));
    }

    @Test
    public void belowApi30TheFileMenuOpensTheChooserOnceWriteIsGranted() throws Exception {
        start();
        // Lowering SDK_INT to 29 sends the file menu through its storage-permission path. Both
        // permissions are granted first, so the chooser can open without a request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pick("TEST-MIB.mib", TEST_MIB);
        } finally {
            // Restored in finally, even when the pick fails, so that the rest of the test runs at
            // 35 again.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        expand("iso", "org", "dod", "internet", "private", "enterprises", "testMIB");
        assertTrue(rows().contains("testValue"));
    }

    @Test
    public void unloadAllThenDefaultModulesModulesDialogAndAbout() throws Exception {
        start();
        menu(R.id.load_menu_item);
        // Confirming the load menu's dialog unloads every module. The tree then shows a single
        // placeholder row with msg_no_mib.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(activity.getString(R.string.msg_no_mib)), rows());
        assertEquals("No modules loaded.", modulesDialog());

        // The default menu item reloads the default modules, and the root row comes back.
        menu(R.id.default_menu_item);
        assertEquals(List.of("iso"), rows());
        assertTrue(modulesDialog().contains("IF-MIB"));

        menu(R.id.about_menu_item);
        assertEquals("About", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(message(latestDialog()).startsWith("SNMP MIB Browser 8.5"));
        // onCreateOptionsMenu fills a fresh RoboMenu so that item visibility can be checked
        // directly; the game item must be hidden.
        Menu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        assertFalse(options.findItem(R.id.game_menu_item).isVisible());
    }

    @Test
    public void recreatedActivityKeepsModulesTargetHistoryAndTheReceiverThatOnDestroyStops() throws Exception {
        start();
        pick("TEST-MIB.mib", TEST_MIB);
        setTarget("agent-r:1161", "rotated", "1.5", "2");
        TestAgent.sendTrap(3888, "1.3.6.1.6.3.1.1.5.3");
        // The trap is handled on another thread, so waitFor polls until the linkDown toast has
        // been shown.
        waitFor(() -> toasts().stream().anyMatch(toast -> toast.contains("(linkDown)")));
        controller.recreate();
        // recreate replaces the activity, so the field must point at the new instance before any
        // helper uses it.
        activity = controller.get();
        // The last started toast must come after the first stopped toast, which shows that the old
        // receiver stopped and a new one started.
        waitFor(() -> toasts().lastIndexOf(activity.getString(R.string.msg_trapd_started))
                > toasts().indexOf(activity.getString(R.string.msg_trapd_stopped)));
        assertEquals(List.of("iso"), rows());
        assertTrue(modulesDialog().contains("TEST-MIB"));
        expand("iso", "org", "dod", "internet", "private", "enterprises", "testMIB");
        assertTrue(rows().contains("testValue"));
        AlertDialog target = targetDialog();
        assertEquals("agent-r:1161", host(target).getText());
        assertEquals("1.5", tableField(target, 0).getText().toString());
        menu(R.id.view_history_menu_item);
        assertTrue(message(latestDialog()).contains("(linkDown)"));

        // Binding 3888 must fail with BindException while the receiver holds the port. A bind that
        // succeeds means nothing is listening, and the test then fails.
        try (DatagramSocket taken = new DatagramSocket(3888)) {
            throw new AssertionError("the receiver does not listen");
        } catch (BindException listening) {
            // the receiver listens on the default port
        }
        // Destroying the activity here and nulling controller keeps ScreenTest.end from destroying
        // it a second time. Binding 3888 afterwards only succeeds if onDestroy released the port.
        controller.pause().stop().destroy();
        controller = null;
        new DatagramSocket(3888).close();
    }
}
