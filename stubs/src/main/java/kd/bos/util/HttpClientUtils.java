package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in for the platform's kd.bos.util.HttpClientUtils: real HTTP over HttpURLConnection,
 * returning the response body (of any status). When -Dkd.http.redirect is set (e.g.
 * http://127.0.0.1:8081), every request goes to that base address instead of the url's own
 * scheme, host and port, keeping path and query. Default timeouts: 10 s.
 */
public class HttpClientUtils {

    private static final Log log = LogFactory.getLog(HttpClientUtils.class);
    private static final int TIMEOUT = 10000;

    public static String get(String url, Map<String, Object> params) throws IOException {
        StringBuilder full = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> param : params.entrySet()) {
            full.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        return get(full.toString(), TIMEOUT, TIMEOUT);
    }

    public static String get(String url, int connectTimeout, int readTimeout) throws IOException {
        return read(open(url, null, "GET", null, connectTimeout, readTimeout));
    }

    public static String postAppJson(String url, Map<String, String> header, Map<String, Object> body) throws IOException {
        HttpURLConnection conn = open(url, header, "POST", "application/json;charset=UTF-8", TIMEOUT, TIMEOUT);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(SerializationUtils.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    public static String postFormData(String url, Map<String, String> header, List<FormDataEntity> formDatas) {
        return postFormData(url, header, formDatas, TIMEOUT, TIMEOUT);
    }

    /** multipart/form-data with text and file parts; null when the request fails. */
    public static String postFormData(String url, Map<String, String> header, List<FormDataEntity> formDatas,
            int connectTimeout, int readTimeout) {
        String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection conn = open(url, header, "POST", "multipart/form-data; boundary=" + boundary,
                    connectTimeout, readTimeout);
            try (OutputStream out = conn.getOutputStream()) {
                for (FormDataEntity part : formDatas) {
                    StringBuilder head = new StringBuilder("--").append(boundary)
                            .append("\r\nContent-Disposition: form-data; name=\"").append(part.name).append('"');
                    if (part.inputStream != null) {
                        head.append("; filename=\"").append(part.fileName)
                                .append("\"\r\nContent-Type: application/octet-stream");
                    }
                    out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                    if (part.inputStream != null) {
                        part.inputStream.transferTo(out);
                    } else if (part.value != null) {
                        out.write(part.value.getBytes(StandardCharsets.UTF_8));
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } catch (IOException e) {
            log.error("postFormData " + url + " failed", e);
            return null;
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> header, String method, String contentType,
            int connectTimeout, int readTimeout) throws IOException {
        String redirect = System.getProperty("kd.http.redirect");
        if (redirect != null && !redirect.isEmpty()) {
            String base = redirect.endsWith("/") ? redirect.substring(0, redirect.length() - 1) : redirect;
            url = base + new URL(url).getFile();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (contentType != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
        }
        if (header != null) {
            header.forEach(conn::setRequestProperty);
        }
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /** One part of a multipart/form-data body: a text value or a file stream. */
    public static class FormDataEntity {

        private final String name;
        private final String value;
        private final InputStream inputStream;
        private final String fileName;

        public FormDataEntity(String name, String value) {
            this(name, value, null, null);
        }

        public FormDataEntity(String name, InputStream inputStream, String fileName) {
            this(name, null, inputStream, fileName);
        }

        private FormDataEntity(String name, String value, InputStream inputStream, String fileName) {
            this.name = name;
            this.value = value;
            this.inputStream = inputStream;
            this.fileName = fileName;
        }
    }
}
