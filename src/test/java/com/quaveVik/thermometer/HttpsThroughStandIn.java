package com.quaveVik.thermometer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The weather stand-in speaks plain HTTP and holds no certificate for the API's host. In this
 * JVM an https URL is therefore carried as the same request over plain HTTP to the proxy that
 * the https.proxyHost and https.proxyPort properties name, i.e. the stand-in.
 */
final class HttpsThroughStandIn {
    private HttpsThroughStandIn() {
    }

    static void install() {
        try {
            // Returning null leaves every other protocol to the JVM's built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String host = System.getProperty("https.proxyHost");
                    // Without the property no connection is opened and the request fails.
                    if (host == null) {
                        throw new IOException("https.proxyHost does not name the weather stand-in");
                    }
                    // The port defaults to 443 when https.proxyPort is unset or not a number.
                    Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.getInteger("https.proxyPort", 443)));
                    // Only the scheme changes; host, port, path and query reach the proxy
                    // unchanged, so it sees the API's full URL.
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(standIn);
                }
            });
        } catch (Error alreadyInstalled) {
            // The factory is JVM-wide and can be set once; the first one reads the properties on each call.
        }
    }
}
