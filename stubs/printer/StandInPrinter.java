// Stand-in for the network (ZoneRich, ESC/POS over TCP) receipt printer, a device that can't be had:
// listens on 127.0.0.1 and keeps every job (the bytes of one connection) it receives.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A receipt printer on 127.0.0.1: each connection is one job, kept whole. Run alone with
 * java -cp target/classes printer.StandInPrinter [port] (default 9100): it prints each job's text.
 */
public final class StandInPrinter {
    private final ServerSocket server;
    private final List<byte[]> jobs = new CopyOnWriteArrayList<>();
    private final boolean echo;

    private StandInPrinter(int port, boolean echo) throws IOException {
        this.echo = echo;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "standin-printer");
        t.setDaemon(true);
        t.start();
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port). */
    public static StandInPrinter start(int port) {
        try {
            return new StandInPrinter(port, false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The jobs received so far, in order. */
    public List<byte[]> jobs() {
        return jobs;
    }

    /** A job's printable text: the bytes in the printer's code page (windows-1252), commands left in. */
    public static String text(byte[] job) {
        return new String(job, Charset.forName("windows-1252"));
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                in.transferTo(job);
                jobs.add(job.toByteArray());
                if (echo) System.out.println(text(job.toByteArray()).replaceAll("[\\x00-\\x09\\x0b-\\x1f]", ""));
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter p = new StandInPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 9100, true);
        System.out.println("Stand-in printer on 127.0.0.1:" + p.port());
        Thread.currentThread().join();
    }
}
