/*
 * Holds one process-wide AppConfig and loads it on a background thread, either from the server or
 * from local JSON, then reports the outcome to a ConfigListener. loadConfig reads the
 * "server_app_config" preference to choose ServerConfigFetcher or LocalConfigLoader. When the
 * fetcher gets no body or fails before anything is loaded, it hands off to LocalConfigLoader.
 * Local loading reads the last saved download if one exists, otherwise the bundled config.json.
 * Each successful parse finalizes the config, sets loaded, and stores the frn_ams_enabled resource
 * value as that preference, which decides the source for the next loadConfig call.
 */
package com.sydania.news.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sydania.news.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public final class AppConfigManager {

    private static final String TAG = AppConfigManager.class.getSimpleName();
    private static final AppConfigManager INSTANCE;
    /**
     * Null until a parse or fetch succeeds; getConfig hands out this same object.
     */
    private AppConfig config;
    /**
     * Replaced on every loadConfig call, and the worker threads read it only when they finish, so
     * a later call also receives the callbacks of an earlier, still-running thread.
     */
    private ConfigListener listener;
    /**
     * Written by initLocally and by both worker threads; LocalConfigLoader skips parsing while it
     * is true.
     */
    private boolean loaded;

    static {
        INSTANCE = new AppConfigManager();
    }

    private AppConfigManager() {
        loaded = false;
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public void loadConfig(ConfigListener listener) {
        this.listener = listener;
        boolean serverConfigEnabled = Prefs.getBoolean("server_app_config", false);
        Log.i(TAG, "Using preference, Server app config is enabled? " + serverConfigEnabled);
        // The preference defaults to false, so a first run with nothing stored always loads
        // locally.
        if (serverConfigEnabled) {
            Log.i(TAG, "Read app config from downloaded json file");
            new ServerConfigFetcher().start();
        } else {
            Log.i(TAG, "Read app config from local(default)/existed server backup json file");
            new LocalConfigLoader().start();
        }
    }

    private String getBaseUrl() {
        String env = App.getAppContext().getString(R.string.frn_ams_environment);
        // The environment resource is compared case-insensitively; "dsys1" gets its own host and
        // every other value, including "prod", gets the production URL, with only non-"prod"
        // values logged.
        if (env.equalsIgnoreCase("dsys1")) {
            return "https://parse-dsys1.newsapp.example/classes/AppConfig/";
        }
        if (!env.equalsIgnoreCase("prod")) {
            Log.i(TAG, String.format("frn_ams_environment is set to an invalid value, \"%s\". Falling back to \"prod\".", env));
        }
        return "https://parse.newsapp.example/classes/AppConfig/";
    }

    /**
     * Synchronous alternative to loadConfig with no listener: any exception from reading or
     * parsing is swallowed and leaves loaded false.
     */
    public void initLocally() {
        Log.i(TAG, "Initializing AppConfigManager locally");
        try {
            parseLocalConfig();
            this.loaded = true;
        } catch (Exception e) {
            Log.e(TAG, "Error initialization app config locally");
            this.loaded = false;
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public AppConfig getConfig() {
        return config;
    }

    private void parseLocalConfig() {
        String jsonString = readConfigJson();
        config = new Gson().fromJson(jsonString, AppConfig.class);
        config.finalizeConfig();
        config.loaded = true;
        // The preference written here is read by the next loadConfig, so a change to
        // frn_ams_enabled takes effect one load later.
        Prefs.putBoolean("server_app_config", isServerConfigEnabled());
    }

    @SuppressLint("SSLCertificateSocketFactoryGetInsecure")
    private InputStream openServerConfigStream() throws IOException, JSONException {
        String appId = App.getAppContext().getString(R.string.frn_ams_app_id);
        String configId = App.getAppContext().getString(R.string.frn_ams_config_id);
        // Fails before any network access so a misconfigured build never sends a request without
        // an application id.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(configId)) {
            throw new IllegalStateException("AMS app id or config id was empty or null. Check the value of the frn_ams_app_id and frn_ams_config_id string resources.");
        }
        // Example: with appId "abc" the URL becomes the base URL plus "abc?frameworkVersion="
        // followed by DeviceInfo's version.
        String fullUri = Uri.parse(getBaseUrl() + appId).buildUpon().appendQueryParameter("frameworkVersion", DeviceInfo.getFrameworkVersion()).toString();
        if (DeviceInfo.isDebugFeaturesEnabled()) {
            // Adding the current time in milliseconds makes every debug request URL distinct.
            fullUri = Uri.parse(fullUri).buildUpon().appendQueryParameter("cachebuster", String.valueOf(System.currentTimeMillis())).toString();
        }
        URL url = new URL(fullUri);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("X-Parse-Application-Id", configId);
        connection.setRequestProperty("Content-Type", "application/json");
        // An empty value is sent when no ETag has been stored yet.
        String etag = Prefs.getString("app_config_e_tag", "");
        connection.setRequestProperty("If-None-Match", etag);
        connection.setDoInput(true);
        int responseCode = connection.getResponseCode();
        // The response's ETag is stored whatever the status code, including for 304 and error
        // responses.
        Prefs.putString("app_config_e_tag", connection.getHeaderField("ETag"));
        // Only a 200 returns a body; 304 and any other code return null, which the fetcher treats
        // as nothing new to apply. The caller closes the returned stream.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return connection.getInputStream();
        }
        if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return null;
        }
        Log.i(TAG, "Server app config has not been changed from latest download");
        return null;
    }

    /**
     * Writes the stream to the private file that readConfigJson prefers over the bundled asset.
     * Read and write errors are only logged, so just opening and closing failures reach the
     * caller.
     */
    private static void saveConfigFile(InputStream data) throws IOException {
        // MODE_PRIVATE truncates any earlier download before writing.
        OutputStream out = App.getAppContext().openFileOutput("downloaded_app_config.json", Context.MODE_PRIVATE);
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int bytesRead = data.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "Error in reading/writing app config file",e);
        } finally {
            out.close();
        }
    }

    private boolean isServerConfigEnabled() {
        boolean amsServerFetchEnabled = App.getAppContext().getResources().getBoolean(R.bool.frn_ams_enabled);
        Log.i(TAG, "frn_ams_enabled res value: " + amsServerFetchEnabled);
        return amsServerFetchEnabled;
    }

    private String readConfigJson() {
        String jsonString = null;
        InputStream inputStream = null;
        try {
            // The downloaded file exists only after a successful server fetch; until then the
            // bundled asset is read.
            if (App.getAppContext().getFileStreamPath("downloaded_app_config.json").exists()) {
                inputStream = App.getAppContext().openFileInput("downloaded_app_config.json");
            } else {
                inputStream = App.getAppContext().getResources().getAssets().open("config.json");
            }
            jsonString = IOUtils.toString(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Error closing inputStream of json config file",closeException);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading json config file",e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Error closing inputStream of json config file",closeException);
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Error closing inputStream of json config file",closeException);
                }
            }
            throw th;
        }
        return jsonString;
    }

    /**
     * If a config is already loaded, this reports onResult(false) without reading again. A
     * successful parse reports true, and any exception clears loaded and goes to onError with the
     * exception's message.
     */
    private class LocalConfigLoader extends Thread {
        @Override
        public void run() {
            try {
                if (!loaded) {
                    parseLocalConfig();
                    loaded = true;
                    listener.onResult(true);
                    return;
                }
                listener.onResult(false);
            } catch (Exception e) {
                loaded = false;
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Downloads the config, and on a 200 parses it, applies it and saves the raw bytes as the
     * local backup. When there is no body or an error occurs, it reports false if a config is
     * already loaded, otherwise it falls back to LocalConfigLoader.
     */
    private class ServerConfigFetcher extends Thread {
        @Override
        public void run() {
            InputStream serverStream = null;
            ByteArrayOutputStream bufferOut = null;
            ByteArrayInputStream bufferIn = null;
            try {
                serverStream = openServerConfigStream();
                if (serverStream != null) {
                    // Buffer the download so it can be parsed and then saved as the local backup
                    bufferOut = new ByteArrayOutputStream();
                    IOUtils.copy(serverStream, bufferOut);
                    // The body is held in memory because it is read twice: once to parse and once
                    // to save.
                    byte[] bytes = bufferOut.toByteArray();
                    bufferIn = new ByteArrayInputStream(bytes);
                    String jsonString = IOUtils.toString(bufferIn);
                    AppConfig downloadedConfig = new Gson().fromJson(jsonString, AppConfig.class);
                    // Gson returns null for empty input, so a blank body fails like a broken one:
                    // nothing is applied or saved.
                    if (downloadedConfig == null) {
                        throw new JsonParseException("Server app config was empty");
                    }
                    // The current config is replaced only after the download has parsed to a
                    // non-null object.
                    config = downloadedConfig;
                    config.finalizeConfig();
                    config.loaded = true;
                    Prefs.putBoolean("server_app_config", isServerConfigEnabled());
                    // A fresh stream over the same bytes is needed because the first one was
                    // consumed by parsing.
                    bufferIn = new ByteArrayInputStream(bytes);
                    saveConfigFile(bufferIn);
                    // The backup is written before the listener hears of success, so the next
                    // local load finds it.
                    loaded = true;
                    listener.onResult(true);
                } else if (loaded) {
                    listener.onResult(false);
                } else {
                    // Not modified or an error code: a process that has no config yet reads the
                    // saved download or the bundled file.
                    new LocalConfigLoader().start();
                }
            } catch (Exception e) {
                // Covers network, parsing and empty-body failures alike.
                Log.e(TAG, "Error reading server app config ", e);
                if (loaded) {
                    listener.onResult(false);
                } else {
                    new LocalConfigLoader().start();
                }
            } finally {
                try {
                    if (serverStream != null) {
                        serverStream.close();
                    }
                    if (bufferIn != null) {
                        bufferIn.close();
                    }
                    if (bufferOut != null) {
                        bufferOut.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error closing app config input stream", e);
                    if (loaded) {
                        listener.onResult(false);
                    } else {
                        new LocalConfigLoader().start();
                    }
                }
            }
        }
    }

    /**
     * onResult(true) means a new config was applied; onResult(false) means the existing one was
     * kept.
     */
    public interface ConfigListener {
        void onError(String message);

        void onResult(boolean success);
    }
}
