/*
 * Builds one HttpClient lazily on first use and hands the same instance to every later caller.
 * getHttpClient fills an HttpParams with HTTP/1.1, UTF-8 content, connect, read and pool-wait
 * timeouts, and pool limits. It then registers plain and TLS socket factories for the http and
 * https schemes and wraps them in a pooled, thread-safe connection manager. The method is
 * synchronized around the null check, so two threads calling at once cannot each build a client.
 */
package com.raldevan.caijie.request.base;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one HttpClient shared by all requests and image downloads. Its connection manager is
 * thread-safe, so the request tasks and image loads running at the same time can use it together.
 */
public class HttpClientHelper {

    /**
     * 15 * 1000 = 15000 ms to open the TCP connection; the socket read timeout on the next line
     * uses the same value.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000; // ms
    private static final int SOCKET_TIMEOUT = 15 * 1000; // ms
    /** How long a request waits for a free pooled connection. */
    private static final long CONN_MANAGER_TIMEOUT = 15 * 1000; // ms
    /**
     * Caps open connections across all hosts. With 20 allowed per route, one host can hold at most
     * 20 of these 30, which leaves 10 for the others.
     */
    private static final int MAX_TOTAL_CONNECTIONS = 30;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 20;

    /**
     * Null until the first getHttpClient call, and never replaced after that.
     */
    private static HttpClient gHttpClient = null;

    public static synchronized HttpClient getHttpClient() {
        if (gHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
            ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
            ConnManagerParams.setMaxConnectionsPerRoute(params,
                    new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // These are the default ports, so a URL without a port uses 80 for http and 443 for
            // https.
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            gHttpClient = new DefaultHttpClient(connManager, params);
        }
        return gHttpClient;
    }
}
