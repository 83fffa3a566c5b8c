/*
 * Posts one file to a URL as a single multipart/form-data part named file and returns the reply
 * text. upLoad2Server writes the boundary, the part headers and the file bytes by hand, then reads
 * the reply from the input or the error stream depending on the status code. copy moves bytes in
 * 8192-byte chunks in both directions.
 */
package quavivo.newcar.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as multipart/form-data. Runs on the caller's thread, so callers use a
 * background thread.
 */
public class Uploader {

    /**
     * Returns the server's reply, or null when the upload fails.
     */
    public String upLoad2Server(String path, String url) {
        // Built from the current time in milliseconds, so it changes with each call.
        String boundary = "----newcar" + System.currentTimeMillis();
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each delimiter line is two dashes plus the boundary, and the header lines end in
            // CRLF as multipart requires.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            try (FileInputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            // The closing delimiter adds two trailing dashes; it marks the end of the body for the
            // server.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // A status of 400 or above reads the error stream, so an error page comes back as the
            // reply text; only an IOException gives null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            // getErrorStream can be null when the server sent no body, and that case returns an
            // empty string.
            if (in != null) {
                copy(in, reply);
                in.close();
            }
            // The reply is decoded as UTF-8 whatever charset the server names.
            return reply.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including failures.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read blocks until at least one byte or the end of the stream, so the loop stops only
        // when the stream ends.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
