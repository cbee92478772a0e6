// Stand-in for the game's backend server (not rebuilt): a localhost HTTP server that answers each
// path with the reply it was given for that path, {"code":0} for any other path, and records the
// requests it gets as "path body".
package net.fenrelix.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {
    final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer server;

    /**
     * Each file under the folder is the reply for the path it stands at, e.g. user/chk.
     */
    public void replyFrom(File folder) throws IOException {
        Path root = folder.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            replies.put(root.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
        }
    }

    public void reply(String path, String body) {
        replies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public List<String> bodies(String path) {
        List<String> bodies = new ArrayList<>();
        for (String request : requests) {
            if (request.startsWith(path + " ")) {
                bodies.add(request.substring(path.length() + 1));
            }
        }
        return bodies;
    }

    /**
     * Starts on a free port of this machine and returns it.
     */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = replies.getOrDefault(path, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
