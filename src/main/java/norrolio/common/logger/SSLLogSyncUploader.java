/*
 * Uploads one log file by streaming it as the body of an HTTP POST to a fixed server URL, and
 * reports success only for a 2xx response. Every call opens its own connection and file stream and
 * closes both in finally, so calls do not depend on each other. Any IOException is logged and
 * turned into false.
 */
package norrolio.common.logger;

import android.content.Context;

import com.dalrodex.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the log file, one JSON entry a line, to the log server's URL. When the URL is https the
 * platform's certificate and host name checks apply.
 */
public class SSLLogSyncUploader implements ISyncLogUploader {

    private static final int TIMEOUT_MS = 30 * 1000;
    private static final int BUFFER_SIZE = 1024 * 4;

    private final String mServerUrl;

    public SSLLogSyncUploader(Context context, String serverUrl) {
        mServerUrl = serverUrl;
    }

    @Override
    public boolean upload(File logFile) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // The body length is fixed to the file's size up front, so the file is streamed
            // without being buffered whole. Writing more bytes than declared fails with an
            // IOException, and then upload returns false.
            connection.setFixedLengthStreamingMode(logFile.length());

            in = new FileInputStream(logFile);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing the output stream ends the request body. getResponseCode then waits for the
            // server's reply, up to the read timeout.
            out.close();

            int status = connection.getResponseCode();
            L.d("Log upload of %s (%d bytes) to %s: HTTP %d", logFile.getName(), logFile.length(), mServerUrl, status);
            return status >= 200 && status < 300;
        } catch (IOException e) {
            L.e("Log upload to %s failed: %s", mServerUrl, e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    L.e("Unable to close %s", logFile.getName());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
