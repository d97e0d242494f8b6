package standin.messages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the message and update servers that the message library calls at the fixed
 * addresses http://messages.example/... and http://updates.example/.... It listens on 127.0.0.1
 * and is reached as the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()).
 * A .zip asked of messages.example is the message xml file zipped, with the file's time as
 * Last-Modified; an .xml asked of updates.example is the version xml file. Anything else, or a
 * file that is missing, answers 404.
 */
public class MessageFileServer {
    private final HttpServer server;
    private final File messageXml;
    private final File versionXml;
    private final List<String> requests = new ArrayList<>();

    public MessageFileServer(File messageXml, File versionXml) throws IOException {
        this.messageXml = messageXml;
        this.versionXml = versionXml;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every URI asked so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        synchronized (this) {
            requests.add(uri.toString());
        }
        byte[] body = null;
        if ("messages.example".equals(uri.getHost()) && uri.getPath().endsWith(".zip") && messageXml.exists()) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry(messageXml.getName()));
                zip.write(Files.readAllBytes(messageXml.toPath()));
                zip.closeEntry();
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(messageXml.lastModified()).atZone(ZoneOffset.UTC)));
        } else if ("updates.example".equals(uri.getHost()) && uri.getPath().endsWith(".xml") && versionXml.exists()) {
            body = Files.readAllBytes(versionXml.toPath());
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
