package stubs.central;

import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import com.braritro.powerpro.internet.mserver.queue.BaseRunnable;

/**
 * STAND-IN for the central management server, which is not part of this tree. It accepts one agent at a
 * time (monitoring server or LAN gateway), reads the agent id, answers "OK", prints every object the agent
 * sends, and sends the packets its user asks for. Frames are those of the agents' own
 * {@link BaseRunnable}: int32 length, byte 1=text/0=object, payload, byte hasMore; objects are
 * java.io-serialized.
 *
 * Usage: CentralServer [port] [script]. Each line of the script, then of standard input, is one command:
 * <pre>
 *   PAUSE | RESUME | PING                       sent as a text frame
 *   sleep 1500                                  wait that many milliseconds
 *   wait com.x.SomePacket                       wait (up to 60 s) until the agent sent an object of that class
 *   com.x.SomePacket field=value field=value    a packet: no-argument constructor (or none, as deserialization
 *                                               does), then each field set
 * </pre>
 * Field values are converted to the field's type (text, numbers, booleans, enums); a collection takes
 * comma-separated values (OIDs for a collection of VariableBinding); "xml:FILE" reads the value with
 * java.beans.XMLDecoder; "null" sets null.
 */
public class CentralServer extends BaseRunnable implements AutoCloseable {

    /** Every object and text the agent sent after the handshake, in arrival order. */
    public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final List<Object> seen = new ArrayList<>();
    private final ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile String agentId;
    private volatile boolean print = true;

    public CentralServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(this, "central-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getAgentId() {
        return agentId;
    }

    /** Accepts agents one after the other and reads each until it disconnects. */
    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                setInputStream(s.getInputStream());
                setOutputStream(s.getOutputStream());
                agentId = String.valueOf(readObject());
                checkForMore();
                socket = s;
                sendText("OK");
                log("agent connected: " + agentId);
                while (true) {
                    Object o = readObject();
                    checkForMore();
                    if (o == null)
                        continue;
                    synchronized (seen) {
                        seen.add(o);
                        seen.notifyAll();
                    }
                    received.add(o);
                    log("<- " + describe(o));
                }
            } catch (IOException | InterruptedException e) {
                log("agent disconnected: " + e.getMessage());
            } finally {
                socket = null;
            }
        }
    }

    /** Waits until an agent has done the handshake. */
    public void awaitAgent(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (socket == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        if (socket == null)
            throw new IllegalStateException("no agent connected");
    }

    /** Waits for the next received object (or an element of a received list) of the given class. */
    @SuppressWarnings("unchecked")
    public <T> T await(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (seen) {
            while (true) {
                for (Object o : seen) {
                    for (Object e : o instanceof List ? (List<Object>) o : List.of(o)) {
                        if (type.isInstance(e)) {
                            seen.remove(o);
                            if (o instanceof List && ((List<?>) o).size() > 1) {
                                List<Object> rest = new ArrayList<>((List<Object>) o);
                                rest.remove(e);
                                seen.add(0, rest);
                            }
                            return (T) e;
                        }
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                seen.wait(left);
            }
        }
    }

    public void sendText(String text) throws IOException, InterruptedException {
        writeData(text.getBytes("utf-8"), true, false);
    }

    public void send(Serializable packet) throws IOException, InterruptedException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(packet);
        }
        writeData(bytes.toByteArray(), false, false);
        log("-> " + describe(packet));
    }

    /** Runs one command line (see the class comment). */
    public void command(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
            return;
        String[] words = line.split("\\s+");
        if (line.equals("PAUSE") || line.equals("RESUME") || line.equals("PING"))
            sendText(line);
        else if (words[0].equals("sleep"))
            Thread.sleep(Long.parseLong(words[1]));
        else if (words[0].equals("wait")) {
            if (await(Class.forName(words[1]), 60000) == null)
                log("timed out waiting for " + words[1]);
        } else
            send(build(words));
    }

    /** Builds a packet from "class field=value ...". */
    public static Serializable build(String... words) throws Exception {
        Class<?> type = Class.forName(words[0]);
        Constructor<?> constructor;
        try {
            constructor = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            // no no-argument constructor: made the way deserialization makes it, fields unset
            constructor = sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(type);
        }
        constructor.setAccessible(true);
        Object packet = constructor.newInstance();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            Field field = findField(packet.getClass(), words[i].substring(0, eq));
            field.setAccessible(true);
            field.set(packet, convert(words[i].substring(eq + 1), field.getType(), field.getGenericType()));
        }
        return (Serializable) packet;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(String text, Class<?> type, Type generic) throws Exception {
        if (text.equals("null"))
            return null;
        if (text.startsWith("xml:")) {
            try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(text.substring(4)))) {
                return decoder.readObject();
            }
        }
        if (Collection.class.isAssignableFrom(type)) {
            Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            Class<?> elementType = element instanceof Class ? (Class<?>) element : String.class;
            Collection<Object> values = type.isInterface() || Modifier.isAbstract(type.getModifiers())
                    ? new ArrayList<>() : (Collection<Object>) type.getDeclaredConstructor().newInstance();
            for (String part : text.split(","))
                values.add(VariableBinding.class.isAssignableFrom(elementType) ? new VariableBinding(new OID(part))
                        : convert(part, elementType, elementType));
            return values;
        }
        if (type == String.class || type == Object.class)
            return text;
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(text);
        if (type == long.class || type == Long.class)
            return Long.valueOf(text);
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(text);
        if (type == double.class || type == Double.class)
            return Double.valueOf(text);
        if (type == short.class || type == Short.class)
            return Short.valueOf(text);
        if (type.isEnum())
            return Enum.valueOf((Class<Enum>) type, text);
        throw new IllegalArgumentException("no conversion to " + type.getName() + " for " + text);
    }

    /** The object's own toString where its class has one, otherwise its fields by reflection. */
    public static String describe(Object o) {
        if (o instanceof Collection) {
            List<String> parts = new ArrayList<>();
            for (Object e : (Collection<?>) o)
                parts.add(describe(e));
            return o.getClass().getSimpleName() + parts;
        }
        try {
            if (o == null || o.getClass().getMethod("toString").getDeclaringClass() != Object.class)
                return String.valueOf(o);
        } catch (NoSuchMethodException e) {
            // every class has toString
        }
        StringBuilder sb = new StringBuilder(o.getClass().getName()).append('{');
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()))
                    continue;
                try {
                    f.setAccessible(true);
                    sb.append(f.getName()).append('=').append(f.get(o)).append(' ');
                } catch (ReflectiveOperationException | RuntimeException e) {
                    sb.append(f.getName()).append("=? ");
                }
            }
        }
        return sb.append('}').toString();
    }

    private void log(String text) {
        if (print)
            System.out.println(text);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        Socket s = socket;
        if (s != null)
            s.close();
    }

    public static void main(String[] args) throws Exception {
        CentralServer server = new CentralServer(args.length > 0 ? Integer.parseInt(args[0]) : 8192);
        System.out.println("central server stand-in listening on " + server.serverSocket.getLocalPort());
        List<BufferedReader> inputs = new ArrayList<>();
        if (args.length > 1)
            inputs.add(new BufferedReader(new FileReader(args[1])));
        inputs.add(new BufferedReader(new InputStreamReader(System.in)));
        for (BufferedReader input : inputs) {
            String line;
            while ((line = input.readLine()) != null) {
                try {
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#") && !line.trim().startsWith("sleep"))
                        server.awaitAgent(TimeUnit.MINUTES.toMillis(10));
                    server.command(line);
                } catch (Exception e) {
                    System.out.println("command failed: " + e);
                }
            }
        }
        // keep printing what the agent sends after the input ends
        Thread.currentThread().join();
    }
}
