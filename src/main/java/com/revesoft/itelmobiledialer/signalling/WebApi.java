/*
 * Builds a GET URL on port 8180 from a host, a path and name/value pairs, then sends it with
 * 5-second connect and read timeouts. It returns the status code together with the trimmed UTF-8
 * body.
 */
package com.revesoft.itelmobiledialer.signalling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** HTTP GET to the operator's server: provisioning and the web API (balance, rate, signup, verify, voicecall). */
public final class WebApi {
    public static final int PORT = 8180;

    public final int code;
    public final String body;

    private WebApi(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /** GET http://serverIp:8180/path?name=value&... (params in name, value pairs). */
    public static WebApi get(String serverIp, String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder("http://").append(serverIp).append(':').append(PORT).append(path);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            // Codes of 400 and up read the error stream, which can be null and then leaves an
            // empty body. Connection failures and timeouts come out as IOException.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
            }
            return new WebApi(code, out.toString("UTF-8").trim());
        } finally {
            connection.disconnect();
        }
    }
}
