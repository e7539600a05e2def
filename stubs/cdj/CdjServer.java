package cdj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the CDJ server, the program that runs a party's playlist, which is not here. It
 * serves the app's HTTP paths on a loopback port and takes the same messages from its topic on an
 * MQTT broker (mosquitto, started by startBroker). Messages are "service:id:name:device id":
 * Local queues a song of its library (stubs/cdj/library.xml), Youtube a video id, Transfer
 * announces a token whose upload is then queued, Remote skip/stop/pause/mute drive the player.
 */
public class CdjServer {
    private final String Name;
    private final String Receive;
    private final byte[] LibraryXml;
    private final Map<String, Element> Library = new HashMap<>();
    private final HttpServer Http;
    private final int MqttPort;
    private MqttClient Mqtt;

    private String[] Current;
    private final List<String[]> Following = new ArrayList<>();
    private final Map<String, String> Tokens = new HashMap<>();
    public final Map<String, byte[]> Uploads = new LinkedHashMap<>();
    private int Index;
    public boolean Paused, Muted;
    public String LastMessage;

    /** receive: the methods it accepts, e.g. "HTTP,MQTT"; mqttPort: its broker on loopback. */
    public CdjServer(String name, String receive, int mqttPort) throws Exception {
        Name = name;
        Receive = receive;
        MqttPort = mqttPort;
        LibraryXml = Files.readAllBytes(Paths.get("stubs/cdj/library.xml"));
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(LibraryXml)).getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            Library.put(entry.getAttribute("id"), entry);
        }
        Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Http.createContext("/", this::serve);
        Http.start();
        if (receive.contains("MQTT")) {
            Mqtt = new MqttClient("tcp://127.0.0.1:" + mqttPort, "cdj-stand-in-" + Http.getAddress().getPort(), new MemoryPersistence());
            Mqtt.setCallback(new MqttCallback() {
                public void messageArrived(String topic, MqttMessage message) {
                    handle(new String(message.getPayload(), StandardCharsets.UTF_8));
                }
                public void connectionLost(Throwable cause) { }
                public void deliveryComplete(IMqttDeliveryToken token) { }
            });
            Mqtt.connect();
            Mqtt.subscribe("cdj/" + name, 1);
        }
    }

    public String serverString() {
        return Name + ";127.0.0.1;" + Http.getAddress().getPort() + ";" + MqttPort + ";cdj/" + Name
                + ";Local,Transfer,Youtube;" + Receive;
    }

    public String httpAddress() {
        return "127.0.0.1:" + Http.getAddress().getPort();
    }

    public void stop() throws Exception {
        if (Mqtt != null) { Mqtt.disconnect(); Mqtt.close(); }
        Http.stop(0);
    }

    /** Titles of the current entry (null if none), then of the following ones. */
    public synchronized List<String> titles() {
        List<String> titles = new ArrayList<>();
        titles.add(Current == null ? null : Current[0]);
        for (String[] entry : Following) titles.add(entry[0]);
        return titles;
    }

    private synchronized void queue(String title, String duration, String user, String service) {
        String[] entry = {title, duration, user, service};
        if (Current == null) Current = entry; else Following.add(entry);
        Index++;
    }

    /** Acts on a message; returns null, or why it was refused. */
    public synchronized String handle(String message) {
        LastMessage = message;
        String[] fields = message.split(":", -1);
        if (fields.length != 4) return "Malformed message";
        String id = fields[1], user = fields[2];
        switch (fields[0]) {
            case "Local":
                Element song = Library.get(id);
                if (song == null) return "Unknown song " + id;
                queue(song.getAttribute("title"), song.getAttribute("duration"), user, "Local");
                return null;
            case "Youtube":
                queue(id, "0", user, "Youtube");
                return null;
            case "Transfer":
                Tokens.put(id, user);
                return null;
            case "Remote":
                switch (id) {
                    case "skip": Current = Following.isEmpty() ? null : Following.remove(0); break;
                    case "stop": Current = null; break;
                    case "pause": Paused = !Paused; break;
                    case "mute": Muted = !Muted; break;
                    default: return "Unknown command " + id;
                }
                Index++;
                return null;
            default:
                return "Unknown service " + fields[0];
        }
    }

    private synchronized String upload(String query, byte[] data) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String user = Tokens.remove(params.get("token"));
        if (user == null) return "Unknown token " + params.get("token");
        String file = params.get("token") + "." + params.get("extension");
        Uploads.put(file, data);
        queue(file, "0", user, "Transfer");
        return null;
    }

    private synchronized String playlistXml() {
        StringBuilder xml = new StringBuilder("<playlist paused=\"" + Paused + "\" muted=\"" + Muted + "\">");
        if (Current != null) xml.append(entryXml("current", Current));
        for (String[] entry : Following) xml.append(entryXml("following", entry));
        return xml.append("</playlist>").toString();
    }

    private static String entryXml(String tag, String[] entry) {
        return "<" + tag + " title=\"" + escape(entry[0]) + "\" duration=\"" + entry[1] + "\" user=\""
                + escape(entry[2]) + "\" service=\"" + entry[3] + "\"/>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        String error = null;
        byte[] answer = new byte[0];
        switch (path) {
            case "/server_string": answer = serverString().getBytes(StandardCharsets.UTF_8); break;
            case "/local_xml": answer = LibraryXml; break;
            case "/playlist_xml": answer = playlistXml().getBytes(StandardCharsets.UTF_8); break;
            case "/playlist_update": synchronized (this) { answer = Integer.toString(Index).getBytes(); } break;
            case "/send_message":
                error = Receive.contains("HTTP") ? handle(new String(body, StandardCharsets.UTF_8)) : "HTTP not accepted";
                break;
            case "/transfer_upload": error = upload(exchange.getRequestURI().getQuery(), body); break;
            default: error = "Not found";
        }
        if (error != null) answer = error.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length == 0 ? -1 : answer.length);
        try (OutputStream output = exchange.getResponseBody()) { output.write(answer); }
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) data.write(buffer, 0, n);
        return data.toByteArray();
    }

    /** Starts mosquitto on a free loopback port, stopped when this JVM ends; returns the port. */
    public static int startBroker() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = socket.getLocalPort(); }
        Process broker = new ProcessBuilder("mosquitto", "-p", Integer.toString(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) { return port; }
            catch (IOException notYet) { Thread.sleep(50); }
        }
        throw new IOException("mosquitto did not start");
    }

    public static void main(String[] args) throws Exception {
        CdjServer server = new CdjServer(args.length > 0 ? args[0] : "Party", "HTTP,MQTT", startBroker());
        System.out.println("CDJ stand-in at " + server.httpAddress() + ", session string:\n" + server.serverString());
        System.out.println("YouTube Data API stand-in: -Dyoutube.rootUrl=" + new youtube.YoutubeApi().rootUrl());
    }
}
