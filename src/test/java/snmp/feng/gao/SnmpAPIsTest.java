/*
 * Runs the native SNMP calls against the local snmpd that TestAgent starts, and checks what the
 * native side hands to the registered SNMPMessage. Each test gets the agent's address and loads
 * the JNI library. It then registers a fresh SNMPMessage built on a Robolectric MainActivity and
 * sets the global settings before any request. Query tests read the collected result strings. The
 * trap test runs the blocking receiver on its own thread, polls its state with waitFor, and stops
 * it with a second snmpTrap call.
 */
package snmp.feng.gao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static snmp.feng.gao.SnmpAPIs.*;

import java.io.File;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drasalin.feng.gao.MainActivity;
import drasalin.feng.gao.SNMPMessage;
import smi.feng.gao.SMIAPIs;

/** SnmpAPIs over net-snmp against Debian's snmpd, with an SNMPMessage as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class SnmpAPIsTest {
    /**
     * The expected reply line for sysDescr.0: a numeric OID with a leading dot, then the type and
     * the quoted value.
     */
    private static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0 = STRING: \"Test agent of the MIB browser\"";
    private SNMPMessage message;
    private String agent;

    @Before
    public void setUp() throws Exception {
        agent = TestAgent.address();
        System.loadLibrary("snmpsdkjni");
        message = new SNMPMessage(Robolectric.buildActivity(MainActivity.class).get());
        SNMPSetDataHandler(message);
        snmpInitGlobal(1000, 1);
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 s), then asserts the condition once more, so
     * a condition that never comes true fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String reply() {
        // Each request is expected to replace the result list with exactly one entry, so a
        // leftover or doubled reply fails here.
        assertEquals(1, message.getResult().size());
        return message.getResult().get(0);
    }

    @Test
    public void getOfSysDescr() {
        snmpGet(1, agent, "public", "1.3.6.1.2.1.1.1.0");
        assertEquals(SYS_DESCR, reply());
    }

    @Test
    public void bulkAndWalkOfTheSystemGroup() {
        snmpGetBulk(1, agent, "public", "1.3.6.1.2.1.1");
        String[] bulk = reply().split("\n");
        // The bulk reply is one entry of newline-joined lines: ten rows, starting with sysDescr.0,
        // the first object after the base.
        assertEquals(10, bulk.length);
        assertEquals(SYS_DESCR, bulk[0]);

        snmpWalk(1, agent, "public", "1.3.6.1.2.1.1");
        List<String> walk = List.of(reply().split("\n"));
        // The walk goes through the whole subtree, so it gives more lines than the bulk reply, and
        // every line must still lie under the base.
        assertTrue(walk.size() > 30);
        assertTrue(walk.contains(".1.3.6.1.2.1.1.6.0 = STRING: \"test bench\""));
        assertTrue(walk.stream().allMatch(line -> line.startsWith(".1.3.6.1.2.1.1.")));
    }

    @Test
    public void getNextAndTableStayInsideTheirBase() {
        // This get's result must be replaced by the getNext one: the next object after
        // 1.3.6.1.2.1.1.1 is sysDescr.0, and only that remains.
        snmpGet(1, agent, "public", "1.3.6.1.2.1.1.5.0");
        snmpGetNext(1, agent, "public", "1.3.6.1.2.1.1.1");
        assertEquals(List.of(SYS_DESCR), message.getResult());

        // Unlike walk, the table result arrives as several entries, one per row, all under the
        // column entry 1.3.6.1.2.1.1.9.1.
        snmpGetTable(1, agent, "public", "1.3.6.1.2.1.1.9");
        assertTrue(message.getResult().size() >= 3);
        assertTrue(message.getResult().stream().allMatch(line -> line.startsWith(".1.3.6.1.2.1.1.9.1.")));
    }

    @Test
    public void setOfAWritableValueThenGet() {
        // Setting with community public is expected to be refused with a nonzero code, while
        // private returns 0; "s" is the string type.
        assertNotEquals(0, snmpSet(1, agent, "public", "nobody", "1.3.6.1.2.1.1.4.0", "s"));
        assertEquals(0, snmpSet(1, agent, "private", "ops@example.org", "1.3.6.1.2.1.1.4.0", "s"));
        snmpGet(1, agent, "public", "1.3.6.1.2.1.1.4.0");
        assertEquals(".1.3.6.1.2.1.1.4.0 = STRING: \"ops@example.org\"", reply());
    }

    @Test
    public void timeoutWhereNoAgentListensReplacesThePreviousReply() throws Exception {
        // A good reply fills the result first, so the assertion shows that the timeout text
        // replaced it.
        snmpGet(1, agent, "public", "1.3.6.1.2.1.1.1.0");
        snmpInitGlobal(200, 1);
        // freePort has already closed its socket, so nothing answers on this port.
        String nowhere = "127.0.0.1:" + TestAgent.freePort();
        snmpGet(1, nowhere, "public", "1.3.6.1.2.1.1.1.0");
        assertEquals("Timeout: No Response from " + nowhere, reply());
    }

    @Test
    public void trapReachesTheReceiverUntilItStops() throws Exception {
        // The expected trap text names linkDown, so IF-MIB is loaded from target/assets before the
        // receiver starts.
        SMIAPIs.sdk_smiInit(null);
        SMIAPIs.sdk_smiSetPath(new File("target/assets").getAbsolutePath());
        SMIAPIs.sdk_smiLoadModule("IF-MIB");
        // While this socket holds the port, starting the receiver there is expected to return a
        // nonzero code at once instead of blocking.
        try (DatagramSocket taken = new DatagramSocket(0)) {
            assertNotEquals(0, snmpTrap(1, "", "public", "" + taken.getLocalPort()));
        }

        int port = TestAgent.freePort();
        AtomicInteger result = new AtomicInteger(-1);
        // In mode 1 snmpTrap blocks while it listens, so it runs on its own thread; -1 stays in
        // result until the call returns.
        Thread receiver = new Thread(() -> result.set(snmpTrap(1, "", "public", "" + port)));
        receiver.start();
        // The trap is sent only once the message reports the receiver as started, otherwise it
        // could arrive before anyone listens.
        waitFor(message::TrapStarted);
        TestAgent.sendTrap(port, "1.3.6.1.6.3.1.1.5.3");
        waitFor(() -> message.getTraps().size() == 1);
        assertTrue(message.getTraps().get(0), message.getTraps().get(0).matches(
                "\\[[-0-9: ]+\\] Received Trap OID: 1\\.3\\.6\\.1\\.6\\.3\\.1\\.1\\.5\\.3\\(linkDown\\) sent from 127\\.0\\.0\\.1"));

        // Mode 0 stops the receiver; after a join of at most 5 s, the started flag must be off and
        // the blocked call must have returned 0.
        assertEquals(0, snmpTrap(0, "", "", "0"));
        receiver.join(5000);
        assertFalse(message.TrapStarted());
        assertEquals(0, result.get());
    }
}
