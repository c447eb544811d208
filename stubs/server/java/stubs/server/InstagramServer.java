// A replacement of Instagram's profile pages, for runs and tests on this machine (the JVM's hosts file sends
// www.instagram.com here): GET /<username> answers a page whose og:image names the user's picture when
// <username>.jpg is in the data folder, 404 otherwise; /pics/s/<username>.jpg serves that picture.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Settings: port (system property instagram.port, default 80) and data folder (instagram.data,
 * default stubs/server/data/instagram).
 */
public class InstagramServer implements HttpHandler {

    private final int port;
    private final File dataDir;
    private HttpServer server;

    public InstagramServer() {
        this(Integer.getInteger("instagram.port", 80), new File(System.getProperty("instagram.data", "stubs/server/data/instagram")));
    }

    public InstagramServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    /** Arguments: [port [data folder]]. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0)
            System.setProperty("instagram.port", args[0]);
        if (args.length > 1)
            System.setProperty("instagram.data", args[1]);
        InstagramServer instagramServer = new InstagramServer();
        instagramServer.start();
        System.out.println("Instagram pages on port " + instagramServer.port + " from " + instagramServer.dataDir);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        if (path.matches("pics/s/[\\w.]+\\.jpg") && new File(dataDir, path.substring(7)).isFile()) {
            CrbtServer.send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(dataDir, path.substring(7)).toPath()));
        } else if (path.matches("[\\w.]+") && new File(dataDir, path + ".jpg").isFile()) {
            String picture = "http://www.instagram.com" + (port == 80 ? "" : ":" + port) + "/pics/s150x150/" + path + ".jpg";
            String page = "<!DOCTYPE html>\n<html><head><title>@" + path + " • Instagram</title>\n"
                    + "<meta property=\"og:image\" content=\"" + picture + "\" />\n</head><body></body></html>\n";
            CrbtServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
        } else {
            CrbtServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }
}
