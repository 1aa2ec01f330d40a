package snmp.feng.gao;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Debian's snmpd on 127.0.0.1 at a free high port, from src/test/resources/snmpd.conf, stopped when
 * the tests end; and snmptrap.
 */
public final class TestAgent {
    private static Process agent;
    private static int port;

    public static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the agent once for the whole run; returns its address. */
    public static synchronized String address() throws Exception {
        if (agent == null) {
            port = freePort();
            File dir = Files.createTempDirectory("snmpd").toFile();
            File log = new File(dir, "log");
            // -f keeps snmpd in the foreground so the Process can stop it, -Lo logs to stdout, -C
            // skips the default config files, and -M /dev/null with -m "" loads no MIBs.
            ProcessBuilder builder = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-r",
                    "-c", new File("src/test/resources/snmpd.conf").getAbsolutePath(), "-M", "/dev/null", "-m", "",
                    "udp:127.0.0.1:" + port).redirectErrorStream(true).redirectOutput(log);
            // Keeps the agent's persistent files in the temporary directory.
            builder.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
            agent = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(agent::destroy));
            // Waits up to about 10 s for the startup banner in the log, but returns the address
            // even if it never appears.
            for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("NET-SNMP version")); i++) {
                Thread.sleep(100);
            }
        }
        return "127.0.0.1:" + port;
    }

    public static void sendTrap(int trapPort, String trapOid) throws Exception {
        Process trap = new ProcessBuilder("snmptrap", "-v", "2c", "-c", "public", "127.0.0.1:" + trapPort, "",
                trapOid).inheritIO().start();
        // Waits at most 10 s and does not check the exit code, so a failed send shows up only as a
        // missing trap.
        trap.waitFor(10, TimeUnit.SECONDS);
    }
}
