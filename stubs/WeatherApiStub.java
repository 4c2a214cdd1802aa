/*
 * Stand-in for the weather web API that WeatherClient calls, which can't be reached here.
 * It answers GET /data/2.5/weather?lat=..&lon=..&APPID=.. with the fields the app reads
 * (weather[].icon, main.temp in Kelvin, main.pressure, main.humidity), computed from lat/lon.
 * It speaks plain HTTP: the launcher carries the app's https request to it as the same request
 * over HTTP. Run: java stubs/WeatherApiStub.java PORT, then point the app's JVM at it with
 * -Dhttps.proxyHost=localhost -Dhttps.proxyPort=PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherApiStub {
    private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", WeatherApiStub::handle);
        server.start();
        System.out.println("Weather API stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }

        String key = query.get("APPID");
        // Any non-empty key is accepted here, unlike the real API, which answers 401 for a key it
        // does not know.
        if (key == null || key.isEmpty()) {
            reply(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
            if (!Double.isFinite(lat + lon)) throw new NumberFormatException();
        } catch (NullPointerException | NumberFormatException e) {
            reply(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }

        // Warmer near the equator, a little warmer eastwards; day where the longitude is positive.
        double kelvin = 303.15 - Math.abs(lat) * 0.5 + lon * 0.02;
        int humidity = (int) Math.abs(lat * 7 + lon * 3) % 81 + 20;
        double pressure = 1013 - Math.abs(lat) / 5;
        String icon = ICONS[(int) Math.abs(lat + lon) % ICONS.length] + (lon >= 0 ? "d" : "n");
        reply(exchange, 200, String.format(Locale.ROOT,
                "{\"weather\":[{\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f,\"pressure\":%.0f,\"humidity\":%d}}",
                icon, kelvin, pressure, humidity));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
