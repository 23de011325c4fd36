/*
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has: the members that
 * the app calls, over Apache httpclient's DefaultHttpClient, as the platform's class was.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    /** Releases the connections; the client is not used afterwards. */
    public void close() {
        client.getConnectionManager().shutdown();
    }
}
