/*
 * Stand-in for the IM login server, which cannot be had here: written from the client's side of
 * the frames, it greets each connection with a hello, checks the account frame against the
 * accounts given on its command line, sends the client back to itself with a fresh cookie (or
 * refuses a wrong password), and accepts a cookie it has given. It prints each frame it receives
 * with its id.
 *
 * java stubs/ImServer.java PORT UIN:PASSWORD...   (PORT 0: any free port, printed first)
 */
import java.io.*;
import java.net.*;
import java.util.*;

public class ImServer {
    static final byte[] KEY = { (byte) 0xF3, 0x26, (byte) 0x81, (byte) 0xC4, 0x39, (byte) 0x86,
        (byte) 0xDB, (byte) 0x92, 0x71, (byte) 0xA3, (byte) 0xB9, (byte) 0xE6, 0x53, 0x7A, (byte) 0x95, 0x7C };
    static final Map<String, String> accounts = new HashMap<>();
    static final Set<String> cookies = Collections.synchronizedSet(new HashSet<>());
    static int port;

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++)
            accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        System.out.println("listening " + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            say("connection");
            send(out, 1, new byte[] { 0, 0, 0, 1 });
            while (true) {
                byte[] header = new byte[6];
                in.readFully(header);
                byte[] body = new byte[((header[4] & 0xFF) << 8) | (header[5] & 0xFF)];
                in.readFully(body);
                String frame = "frame id " + (((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) + " channel " + header[1];
                Map<Integer, byte[]> fields = fields(body, header[1] == 1 ? 4 : 0);
                if (header[1] == 4) {
                    say(frame + ": leaving");
                    return;
                } else if (fields.containsKey(6)) {
                    String cookie = Base64.getEncoder().encodeToString(fields.get(6));
                    say(frame + ": cookie " + (cookies.contains(cookie) ? "accepted" : "refused"));
                    if (!cookies.contains(cookie))
                        send(out, 4, concat(field(4, "unknown cookie".getBytes()), field(8, new byte[] { 0, 4 })));
                } else if (fields.containsKey(1)) {
                    String uin = new String(fields.get(1), "ISO-8859-1");
                    String password = new String(scramble(fields.get(2)), "ISO-8859-1");
                    boolean right = password.equals(accounts.get(uin));
                    say(frame + ": account " + uin + (right ? " accepted" : " refused"));
                    if (right) {
                        byte[] cookie = new byte[16];
                        new Random().nextBytes(cookie);
                        cookies.add(Base64.getEncoder().encodeToString(cookie));
                        send(out, 4, concat(concat(field(1, fields.get(1)), field(5, ("127.0.0.1:" + port).getBytes())), field(6, cookie)));
                    } else {
                        send(out, 4, concat(field(4, "wrong password".getBytes()), field(8, new byte[] { 0, 5 })));
                    }
                } else {
                    say(frame + ": " + body.length + " bytes");
                }
            }
        } catch (IOException e) {
            say("closed");
        }
    }

    static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static Map<Integer, byte[]> fields(byte[] body, int from) {
        Map<Integer, byte[]> fields = new HashMap<>();
        for (int i = from; i + 4 <= body.length; ) {
            int length = ((body[i + 2] & 0xFF) << 8) | (body[i + 3] & 0xFF);
            fields.put(((body[i] & 0xFF) << 8) | (body[i + 1] & 0xFF), Arrays.copyOfRange(body, i + 4, i + 4 + length));
            i += 4 + length;
        }
        return fields;
    }

    static byte[] field(int tag, byte[] value) {
        return concat(new byte[] { (byte) (tag >> 8), (byte) tag, (byte) (value.length >> 8), (byte) value.length }, value);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] scramble(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        return out;
    }

    static int sequence = new Random().nextInt(0x10000);

    static synchronized void send(OutputStream out, int channel, byte[] body) throws IOException {
        sequence = (sequence + 1) & 0xFFFF;
        out.write(concat(new byte[] { '*', (byte) channel, (byte) (sequence >> 8), (byte) sequence,
            (byte) (body.length >> 8), (byte) body.length }, body));
        out.flush();
    }
}
