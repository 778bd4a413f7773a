/*
 * Wraps one HTTP request. The constructor fixes the method, the absolute url and an optional JSON
 * body, setHeader adds headers, and run performs the exchange on the calling thread and stores the
 * status and raw body for the getters. Subclasses write responseCode and responseBody directly
 * when they answer without the network. Each run replaces the previous result.
 */
package im.getsocial.sdk.core.communication;

import im.getsocial.sdk.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request and its response. run() sends it on the calling thread; a failed connection
 * leaves the response code at 0.
 */
public class Communication {
    public enum Method {
        GET, POST, PUT, DELETE
    }

    private Method method;
    private String url;
    private String requestBody;
    /**
     * LinkedHashMap sends headers in the order they were set; setting the same name again replaces
     * its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    protected int responseCode;
    protected byte[] responseBody;

    public Communication(Method method, String url, String requestBody) {
        this.method = method;
        this.url = url;
        this.requestBody = requestBody;
    }

    public String getOperation() {
        return method.name();
    }

    public String getUrl() {
        return url;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Only 2xx counts, so a 3xx status or the 0 left by a failed connection is unsuccessful.
     */
    public boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            // Connecting may take up to 15 s and each read may wait up to 30 s before the call
            // fails into the catch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Any non-null body, even an empty string, is written as UTF-8 JSON. Its Content-Type
            // is set after the custom headers, so it replaces one given through setHeader.
            if (requestBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBody.getBytes("UTF-8"));
                outputStream.close();
            }
            responseCode = connection.getResponseCode();
            // From 400 up, the body comes from the error stream so the server's error details are
            // kept; a null stream leaves the body empty.
            InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (inputStream != null) {
                byte[] buffer = new byte[8192];
                for (int read; (read = inputStream.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                inputStream.close();
            }
            // An empty response gives a zero-length array, not null; null only comes from the
            // failure path below.
            responseBody = body.toByteArray();
        } catch (Exception e) {
            Log.e("Communication", e, method + " " + url + " failed");
            // Both fields are reset so that a failure never leaves the results of an earlier run
            // behind.
            responseCode = 0;
            responseBody = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
