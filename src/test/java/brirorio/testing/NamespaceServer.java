package brirorio.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import brirorio.AppComm;

/**
 * The WVP stand-in on a host of its own, serving UDP media: stubs/wvpserver/netns.sh runs it in a
 * network namespace (as root) with this JVM's classpath, and the app is pointed at its address.
 */
public class NamespaceServer extends TestServer {
    public static final String ADDRESS = "10.213.47.2";

    private final Process process;
    private final BufferedReader out;
    private final Writer in;
    private final int uploadMode = AppComm.baseSet.uploadMode;

    public NamespaceServer() throws IOException {
        super(ADDRESS);
        // Its errors go to a file: a pipe of this JVM's would keep Maven waiting if this JVM ended first.
        ProcessBuilder builder = new ProcessBuilder("bash", "stubs/wvpserver/netns.sh", "--files", "target/wvp-files")
                .redirectError(ProcessBuilder.Redirect.appendTo(new File("target/wvp-standin.log")));
        builder.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        process = builder.start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        String line;
        do {
            line = out.readLine();
            if (line == null) {
                throw new IllegalStateException(
                        "the stand-in did not start in a namespace of its own: see target/wvp-standin.log");
            }
        } while (!line.startsWith("WVP stand-in listening"));
    }

    /** What the user last reported of this type (4, 202, 218), as the message's XML; "none" if nothing. */
    public String report(String login, int type) {
        try {
            in.write("report " + login + " " + type + "\n");
            in.flush();
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("report ")) {
                    return line.substring(7);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("the stand-in has ended");
    }

    /** Limits what this host sends to the stand-in to a rate in tc's units ("1mbit"); the limit goes with the link. */
    public void limitRate(String rate) throws IOException, InterruptedException {
        Process tc = new ProcessBuilder("tc", "qdisc", "replace", "dev", "wvp-veth0", "root", "tbf", "rate", rate,
                "burst", "32kbit", "latency", "400ms").inheritIO().start();
        if (tc.waitFor() != 0) {
            throw new IllegalStateException("tc could not limit the link to the stand-in");
        }
    }

    /**
     * Logs the app out as it does on leaving, then ends the stand-in, whose script removes the
     * namespace, and the app's UDP mode. A re-login of the app that outlived the test would reach
     * the next stand-in at this same address before its user logs in, and on the 103 there the
     * app exits.
     */
    @Override
    public void stop() {
        AppComm.exitBaseService();
        try {
            Screens.followServices();
            Screens.waitFor(() -> !AppComm.isOnline, 5000);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        AppComm.baseSet.uploadMode = uploadMode;
        super.stop();
    }
}
