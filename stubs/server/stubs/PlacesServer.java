// Stand-in for the Places web API and Static Maps, servers that can't be had here: an HTTPS server
// on loopback answering nearbysearch, textsearch and staticmap from the places in places.tsv.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Answers only requests with its key; others get REQUEST_DENIED, or a 403 for a static map. Paths
 * outside /maps/api/ with its key get a 404 with no body.
 */
public class PlacesServer {

    private static HandshakeCertificates certificates;
    private final MockWebServer server = new MockWebServer();
    private final String key;
    private final List<String[]> places = new ArrayList<>();

    public PlacesServer(String key) throws IOException, GeneralSecurityException {
        this.key = key;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlacesServer.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.startsWith("#")) {
                    places.add(line.split("\t"));
                }
            }
        }
        server.useHttps(trustedCertificates().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
    }

    /**
     * The root to give ApiClient.base_url.
     */
    public String baseUrl() {
        return server.url("/maps/api/").toString();
    }

    /**
     * The next request received, oldest first.
     */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest();
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * One certificate for localhost per JVM, which this JVM's default trust store and
     * HttpsURLConnection then trust.
     */
    private static synchronized HandshakeCertificates trustedCertificates() throws IOException, GeneralSecurityException {
        if (certificates == null) {
            HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            certificates = new HandshakeCertificates.Builder().heldCertificate(localhost)
                    .addTrustedCertificate(localhost.certificate()).build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("localhost", localhost.certificate());
            File file = File.createTempFile("places-server", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "places".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "places");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory());
        }
        return certificates;
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        boolean staticMap = path.equals("/maps/api/staticmap");
        if (!key.equals(url.queryParameter("key"))) {
            return staticMap ? new MockResponse().setResponseCode(403).setBody("The provided API key is invalid.")
                    : search("REQUEST_DENIED", new JsonArray(), "The provided API key is invalid.");
        }
        if (staticMap) {
            return staticMap(url);
        }
        boolean text = path.equals("/maps/api/place/textsearch/json");
        if (!text && !path.equals("/maps/api/place/nearbysearch/json")) {
            return new MockResponse().setResponseCode(404);
        }
        // Without location or radius this throws, unlike the real textsearch, which treats both as
        // optional, and the real nearbysearch, which also accepts rankby=distance in place of
        // radius.
        String[] location = url.queryParameter("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(url.queryParameter("radius"));
        String query = text ? url.queryParameter("query").toLowerCase(Locale.ROOT) : null;
        // Several comma-separated types all match here, unlike the real nearbysearch, which takes
        // one type.
        List<String> types = text ? null : Arrays.asList(url.queryParameter("type").split(","));
        List<String[]> found = new ArrayList<>();
        for (String[] place : places) {
            boolean matches = text ? (place[0] + " " + place[1]).toLowerCase(Locale.ROOT).contains(query)
                    : Arrays.stream(place[4].split(",")).anyMatch(types::contains);
            if (matches && distance(lat, lng, place) <= radius) {
                found.add(place);
            }
        }
        // Both searches sort nearest first here, unlike the real service, which ranks by
        // prominence or relevance unless rankby=distance is sent.
        found.sort(Comparator.comparingDouble(place -> distance(lat, lng, place)));
        JsonArray results = new JsonArray();
        // Each result carries only name, vicinity or formatted_address, and geometry.location, and
        // all matches come in one answer, unlike the real service, which adds place_id, types and
        // more and pages twenty results at a time with next_page_token.
        for (String[] place : found) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", Double.parseDouble(place[2]));
            point.addProperty("lng", Double.parseDouble(place[3]));
            JsonObject geometry = new JsonObject();
            geometry.add("location", point);
            JsonObject result = new JsonObject();
            result.addProperty("name", place[0]);
            result.addProperty(text ? "formatted_address" : "vicinity", place[1]);
            result.add("geometry", geometry);
            results.add(result);
        }
        return search(results.size() == 0 ? "ZERO_RESULTS" : "OK", results, null);
    }

    private static MockResponse search(String status, JsonArray results, String errorMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.add("results", results);
        if (errorMessage != null) {
            body.addProperty("error_message", errorMessage);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /**
     * A PNG of the given size: a plain land colour with the marker's colour at the centre, where
     * the map is centred on the marker.
     */
    private static MockResponse staticMap(HttpUrl url) {
        String[] size = url.queryParameter("size").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        Color color = Color.RED;
        for (String style : url.queryParameter("markers").split("\\|")) {
            if (style.startsWith("color:")) {
                try {
                    // Any java.awt.Color constant name is accepted here; the real Static Maps also
                    // accepts 0xRRGGBB hex, which here falls back to red.
                    color = (Color) Color.class.getField(style.substring(6).toUpperCase(Locale.ROOT)).get(null);
                } catch (ReflectiveOperationException e) {
                    // An unknown colour name keeps the default.
                }
            }
        }
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE5E3DF));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(color);
        graphics.fillOval(image.getWidth() / 2 - 10, image.getHeight() / 2 - 10, 20, 20);
        graphics.dispose();
        Buffer png = new Buffer();
        try {
            ImageIO.write(image, "png", png.outputStream());
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    /**
     * The great-circle distance in metres from a point to a place.
     */
    private static double distance(double lat, double lng, String[] place) {
        double placeLat = Double.parseDouble(place[2]);
        double dLat = Math.toRadians(placeLat - lat);
        double dLng = Math.toRadians(Double.parseDouble(place[3]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(placeLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
