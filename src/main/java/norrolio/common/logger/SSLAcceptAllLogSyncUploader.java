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
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * POSTs the log file, one JSON entry a line, to the log server's URL. When the URL is https any
 * certificate and host name are accepted.
 */
public class SSLAcceptAllLogSyncUploader implements ISyncLogUploader {

    private static final int TIMEOUT_MS = 30 * 1000;
    private static final int BUFFER_SIZE = 1024 * 4;

    private final String mServerUrl;

    public SSLAcceptAllLogSyncUploader(Context context, String serverUrl) {
        mServerUrl = serverUrl;
    }

    @Override
    public boolean upload(File logFile) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
            if (connection instanceof HttpsURLConnection) {
                acceptAll((HttpsURLConnection) connection);
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setFixedLengthStreamingMode(logFile.length());

            in = new FileInputStream(logFile);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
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

    private static void acceptAll(HttpsURLConnection connection) throws IOException {
        TrustManager acceptAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { acceptAll }, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to accept all certificates", e);
        }
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
