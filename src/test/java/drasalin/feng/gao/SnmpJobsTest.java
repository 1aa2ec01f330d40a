/*
 * Checks the app's SNMP requests, target settings and trap receiver through the ScreenTest
 * helpers, against the agent reached through TestAgent. A request starts from a node's context
 * menu and finishes on another thread, so request waits until the latest dialog is titled SNMP
 * Reply before reading its text. The settings test ends the activity and starts it again to show
 * that saved values are read back. The trap tests send traps to 3888, the receiver's default port,
 * and wait for the toasts before opening the history.
 */
package drasalin.feng.gao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import snmp.feng.gao.TestAgent;

/** The SNMP jobs of the app against Debian's snmpd, and traps sent with snmptrap. */
public class SnmpJobsTest extends ScreenTest {
    /**
     * The reply line expected for sysDescr.0, in the form of numeric OID, then type, then value.
     */
    private static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0 = STRING: \"Test agent of the MIB browser\"";

    /** Runs a request from a node's context menu and returns the reply dialog's text. */
    private String request(String node, String item) throws Exception {
        clickItem(longPress(node), item);
        // String.valueOf turns a missing title into the text null, so polling goes on until the
        // reply dialog appears.
        waitFor(() -> "SNMP Reply".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        return message(latestDialog());
    }

    @Test
    public void targetDialogSavesTheSettingsThatTheNextStartReads() throws Exception {
        start();
        // The first target ticks the default-options box, while the second sets timeout and
        // retries, so the settings saved last are the second target's.
        setTarget("agent-a:161", "first", null, null);
        setTarget("agent-b:1161", "second", "2.5", "3");
        // end destroys this activity so that the next start builds a new one, which reads the
        // saved settings.
        end();
        start();
        AlertDialog dialog = targetDialog();
        assertEquals("agent-b:1161", host(dialog).getText());
        assertEquals("second", ((EditText) form(dialog).getChildAt(3)).getText().toString());
        assertEquals("2.5", tableField(dialog, 0).getText().toString());
        assertEquals("3", tableField(dialog, 1).getText().toString());
        // The host list keeps both addresses, the most recent first.
        assertEquals(List.of("agent-b:1161", "agent-a:161"), List.of(host(dialog).getItems()));

        host(dialog).setText("agent-a:161");
        // The neutral button offers to remove the host typed in the box, and the confirmation's
        // positive button removes it from the list.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("agent-b:1161"), List.of(host(dialog).getItems()));

        // A negative timeout is refused with a toast, and when the dialog opens again its
        // default-options box is ticked.
        setTarget("agent-b:1161", "second", "-1", "3");
        assertTrue(toasts().contains(activity.getString(R.string.msg_negative_input)));
        assertTrue(((CheckBox) form(targetDialog()).getChildAt(4)).isChecked());
    }

    @Test
    public void getOfAScalarShowsTheAgentsReplyOrWhyNot() throws Exception {
        start();
        expand("iso", "org", "dod", "internet", "mgmt", "mib-2", "system");
        // With no target set yet, the request is refused with a toast asking for one.
        clickItem(longPress("sysDescr"), "SNMP Get");
        assertTrue(toasts().contains(activity.getString(R.string.msg_set_ip)));

        setTarget(TestAgent.address(), "public", null, null);
        assertEquals(SYS_DESCR, request("sysDescr", "SNMP Get"));

        // A free port on the loopback address is a target where no agent answers. The 0.3 timeout
        // with 1 retry keeps the wait short before the timeout reply.
        String nowhere = "127.0.0.1:" + TestAgent.freePort();
        setTarget(nowhere, "public", "0.3", "1");
        assertEquals("Timeout: No Response from " + nowhere, request("sysDescr", "SNMP Get"));
    }

    @Test
    public void getBulkOfTheSystemGroupShowsItsFirstValues() throws Exception {
        start();
        expand("iso", "org", "dod", "internet", "mgmt", "mib-2");
        setTarget(TestAgent.address(), "public", null, null);
        String[] lines = request("system", "SNMP Get-Bulk").split("\n");
        // The reply expected here has ten lines, beginning with sysDescr.0, the first value below
        // the system node.
        assertEquals(10, lines.length);
        assertEquals(SYS_DESCR, lines[0]);
    }

    @Test
    public void walkOfTheSystemGroupShowsEveryValueInOneReply() throws Exception {
        start();
        expand("iso", "org", "dod", "internet", "mgmt", "mib-2");
        setTarget(TestAgent.address(), "public", null, null);
        List<String> lines = List.of(request("system", "SNMP Walk").split("\n"));
        // More than 30 lines, all under 1.3.6.1.2.1.1., show that the walk covers the system group
        // in one reply without going past it.
        assertTrue(lines.size() > 30);
        assertTrue(lines.contains(".1.3.6.1.2.1.1.6.0 = STRING: \"test bench\""));
        assertTrue(lines.stream().allMatch(line -> line.startsWith(".1.3.6.1.2.1.1.")));
    }

    @Test
    public void trapDialogStopsStartsChecksThePortAndSavesIt() throws Exception {
        start();
        String started = activity.getString(R.string.msg_trapd_started);
        String stopped = activity.getString(R.string.msg_trapd_stopped);
        menu(R.id.trap_menu_item);
        // While the receiver runs, the title names its listening port; once it is stopped, the
        // title says Stopped.
        assertEquals("Trap Receiver (Listening Port #3888)", shadowOf(latestDialog()).getTitle().toString());
        // Positive stops a running receiver. The stopped toast comes from another thread, hence
        // the wait.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(stopped) == 1);

        menu(R.id.trap_menu_item);
        AlertDialog dialog = latestDialog();
        assertEquals("Trap Receiver (Stopped)", shadowOf(dialog).getTitle().toString());
        EditText port = (EditText) form(dialog).getChildAt(1);
        // Port 80 is refused with the empty-input toast, and the field reverts to 3888.
        port.setText("80");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(toasts().contains(activity.getString(R.string.msg_empty_input)));
        assertEquals("3888", port.getText().toString());
        menu(R.id.trap_menu_item);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Positive on the stopped receiver starts it again; the count of 2 includes the toast from
        // start().
        waitFor(() -> count(started) == 2);

        int newPort = TestAgent.freePort();
        menu(R.id.trap_menu_item);
        ((EditText) form(latestDialog()).getChildAt(1)).setText("" + newPort);
        // The neutral button saves the new port and restarts the receiver on it, which gives the
        // third started toast.
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> count(started) == 3);
        // The settings file holds just the port and a newline.
        assertEquals(newPort + "\n", Files.readString(new File(activity.getFilesDir(), "trapsettings").toPath()));
        // Binding the new port must fail while the receiver holds it.
        try (DatagramSocket socket = new DatagramSocket(newPort)) {
            throw new AssertionError("nothing listens on the new port");
        } catch (BindException listening) {
            // the receiver listens there
        }
    }

    @Test
    public void trapGivesAToastAndATimeStampedHistoryEntry() throws Exception {
        start();
        // A trap whose OID has a known name shows that name in parentheses; the toast expected
        // below for the enterprise OID has none.
        TestAgent.sendTrap(3888, "1.3.6.1.6.3.1.1.5.3");
        String linkDown = "Received Trap OID: 1.3.6.1.6.3.1.1.5.3(linkDown) sent from 127.0.0.1";
        waitFor(() -> toasts().contains(linkDown));
        TestAgent.sendTrap(3888, "1.3.6.1.4.1.99999.0.1");
        waitFor(() -> toasts().contains("Received Trap OID: 1.3.6.1.4.1.99999.0.1 sent from 127.0.0.1"));

        menu(R.id.view_history_menu_item);
        // Entries are separated by blank lines and the first trap comes first, each one prefixed
        // by a bracketed time stamp of the form NN-NN-NNNN NN:NN:NN.
        String[] entries = message(latestDialog()).split("\n\n");
        assertEquals(2, entries.length);
        // The parentheses of the expected toast are escaped so the regex matches them literally.
        assertTrue(entries[0], entries[0].matches("\\[\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\\] " + linkDown.replace("(", "\\(").replace(")", "\\)")));
    }

    @Test
    public void historyDialogClearsAfterTheConfirm() throws Exception {
        start();
        String none = activity.getString(R.string.msg_no_trap_history);
        menu(R.id.view_history_menu_item);
        // With no trap received yet, the history shows msg_no_trap_history.
        assertEquals(none, message(latestDialog()));
        TestAgent.sendTrap(3888, "1.3.6.1.6.3.1.1.5.4");
        waitFor(() -> toasts().stream().anyMatch(t -> t.contains("(linkUp)")));

        menu(R.id.view_history_menu_item);
        AlertDialog history = latestDialog();
        assertTrue(message(history).contains("(linkUp)"));
        // Neutral asks to clear the history. Confirming clears it and also updates the message of
        // the history dialog that is still open.
        history.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(none, message(history));
        menu(R.id.view_history_menu_item);
        assertEquals(none, message(latestDialog()));
        assertFalse(message(latestDialog()).contains("linkUp"));
    }
}
