package ms.imfusion.communication;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens HTTPS connections. The server's certificate is checked against the device's trusted
 * certificates (the platform default socket factory and host name check).
 */
public final class MHttpsConnection {

    private MHttpsConnection() {
    }

    public static HttpsURLConnection getConnection(String url) throws IOException {
        return getConnection(url, true);
    }

    /**
     * @param followRedirects whether this connection follows 3xx answers by itself
     * @throws IOException when the address is not an https address or the connection cannot be opened
     */
    public static HttpsURLConnection getConnection(String url, boolean followRedirects) throws IOException {
        URL address = new URL(url);
        if (!"https".equalsIgnoreCase(address.getProtocol())) {
            throw new IOException("Not an https address");
        }
        HttpsURLConnection connection = (HttpsURLConnection) address.openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        return connection;
    }
}
