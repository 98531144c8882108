package net.sf.dc.stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the two web services that the console's internet updates ask, which can't be had
 * here: the movie database (IMDB update) and the shop's cover search (Amazon update). It answers
 * GET /imdb?title=T and /amazon?title=T alike from a data file of movies (lines of
 * title|year|director|genre, the title matched without regard to case), with the lines year=,
 * director=, genre= and cover= (the URL of the movie's cover), or 404 for an unknown title; and
 * it serves /covers/N.png, a blank placeholder image.
 *
 * Start: java -cp target/classes net.sf.dc.stubs.MovieServicesStandIn PORT DATAFILE
 */
public class MovieServicesStandIn implements HttpHandler {

    private final Hashtable movies = new Hashtable();
    private final int port;

    private MovieServicesStandIn(int port, String dataFile) throws IOException {
        this.port = port;
        BufferedReader in = new BufferedReader(new FileReader(dataFile));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.split("\\|");
            if (parts.length == 4) {
                movies.put(parts[0].trim().toLowerCase(), "year=" + parts[1] + "\ndirector=" + parts[2] + "\ngenre=" + parts[3]
                    + "\ncover=http://localhost:" + port + "/covers/" + movies.size() + ".png\n");
            }
        }
        in.close();
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new MovieServicesStandIn(port, dataFile));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        if (path.startsWith("/covers/")) {
            BufferedImage blank = new BufferedImage(100, 150, BufferedImage.TYPE_INT_RGB);
            exchange.sendResponseHeaders(200, 0);
            ImageIO.write(blank, "png", exchange.getResponseBody());
        } else {
            if (query != null && query.startsWith("title=")) {
                String movie = (String) movies.get(URLDecoder.decode(query.substring(6), "UTF-8").trim().toLowerCase());
                body = movie == null ? null : movie.getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Movie services stand-in on http://localhost:" + args[0]);
    }
}
