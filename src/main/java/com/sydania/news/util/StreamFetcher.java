/*
 * Loads live-stream metadata and hands it back only if its stream answers. fetchStreamInfo gets
 * the JSON body from fetchBody, which sends an affiliate-host header built from the configured
 * affiliate id. It parses the body into LiveStream with Gson, then probes streamUri with
 * isUrlReachable. Both requests block with 15-second connect and read timeouts, so the whole call
 * belongs off the main thread.
 */
package com.sydania.news.util;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.LiveStream;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.io.IOUtils;

public final class StreamFetcher
{
    private static final String TAG = StreamFetcher.class.getSimpleName();

    /**
     *
     * @param stream_info_url online resource for stream
     * @return the live stream, or null if it could not be fetched or its stream is unreachable
     */
    public static LiveStream fetchStreamInfo(String stream_info_url) {
        String stream_info_string = fetchBody(stream_info_url);

        LiveStream stream = null;

        if (stream_info_string != null) {
            Gson gson = new Gson();
            stream = gson.fromJson(stream_info_string, LiveStream.class);
            // An empty body, or a stream whose URI does not answer 200, is reported as null, the
            // same as a failed fetch, so callers cannot tell the cases apart.
            if (stream == null || isUrlReachable(stream.streamUri) == false) {
                stream = null;
            }
        }
        return stream;
    }

    @WorkerThread
    public static Boolean isUrlReachable(String string_url) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(string_url);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts apply separately, so a slow server can hold the thread for
            // about 30 seconds per request.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int response_code = connection.getResponseCode();
            // Only an exact 200 counts; 204, 206 and every error status make the stream
            // unreachable.
            return response_code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad URL also lands here and yields
            // false.
            Log.e(TAG, "Error requesting live stream", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Nullable
    @WorkerThread
    private static String fetchBody(String string_url)
    {

        InputStream inputStream = null;
        URL stream_url;
        HttpsURLConnection connection = null;
        try {
            // The header value is the configured affiliate id followed by a fixed domain suffix,
            // and it is sent on every metadata request.
            String affiliateHost = AppConfigManager.getInstance().getConfig().customer.affiliateId + ".platform.affiliate.example";
            stream_url = new URL(string_url);
            connection = (HttpsURLConnection) stream_url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("x-frankly-affiliate-host", affiliateHost);
            connection.setDoInput(true);

            int response_code = connection.getResponseCode();

            if (response_code == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                Log.e(TAG, "Error in requesting live stream");
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Error requesting live stream", e);
        } finally {
            // Disconnect and close share one try block, so a failure to close is only logged.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing input stream", e);
            }
        }
        return null;
    }
}
