package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Various network utilities.
 */
public final class NetworkUtils {
    private static Context appContext;

    private static boolean offlineMode;

    /**
     * Keeps the application context that isNetworkAvailable() asks.
     */
    static void setContext(final Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns true if a network is connected; false before any context was set.
     */
    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        NetworkInfo ni = getActiveNetworkInfo(appContext);
        return ni != null && ni.isConnected();
    }

    /**
     * Returns true if the app is set to work offline; nothing sets it, so false.
     */
    public static boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Returns true if connected over a non-roaming Wi-Fi or Ethernet connection; false with no
     * network.
     */
    public static boolean isUnmeteredConnected(final Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        return ni != null && ni.isConnected() && !ni.isRoaming()
                && (ni.getType() == ConnectivityManager.TYPE_ETHERNET || ni.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns an absolute URL or an empty string, never null. It is empty when data is null,
     * cannot be parsed, or resolves to an invalid URL.
     */
    public static String resolveUrl(final String data, final String baseUrl) {
        String absolute = "";

        if (data != null) {
            // already an absolute http, https or rtsp URL
            if (data.length() > 4 && "http:".equalsIgnoreCase(data.substring(0, 5))
                    || data.length() > 5 && "https:".equalsIgnoreCase(data.substring(0, 6))
                    || data.length() > 4 && "rtsp:".equalsIgnoreCase(data.substring(0, 5))) {
                absolute = data;
            }  else {
                URI baseUri;
                try {
                    // For relative data, baseUrl must not be null; new URI(null) throws
                    // NullPointerException, which is not caught here.
                    baseUri = new URI(baseUrl);
                    URI relativeUri = new URI(data);
                    final URI resolved = baseUri.resolve(relativeUri);
                    if (resolved != null) {
                        final String u = resolved.toString();
                        absolute = URLUtil.isValidUrl(u) ? u : "";
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        return absolute;
    }

    /**
     * Returns true if connected over a network other than a non-roaming
     * Wi-Fi or Ethernet connection.
     */
    public static boolean isMeteredConnected(final Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        // Only non-roaming Wi-Fi or Ethernet counts as unmetered. Roaming Wi-Fi is treated as
        // metered, and no network at all gives false.
        boolean unroamed = ni != null && !ni.isRoaming() && (ni.getType() == ConnectivityManager.TYPE_ETHERNET
                                                             || ni.getType() == ConnectivityManager.TYPE_WIFI);

        if (!unroamed) {
            ni = getActiveNetworkInfo(context);
            return ni != null ? ni.isConnected() : false;
        } else {
            return false;
        }
    }

    /**
     * Performs blocking network I/O, so Android forbids calling it on the main thread. Only status
     * 200 counts as reachable.
     */
    public static boolean isUrlReachable(final String url) {
        if (url == null || url.length() <= 0) {
            return false;
        }

        HttpURLConnection connection;
        try {
            // the URL has to be absolute
            connection = (HttpURLConnection)new URI(url).toURL().openConnection();
            try {
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                return code == HttpURLConnection.HTTP_OK;
            } finally {
                // Disconnects even when reading the response code throws.
                connection.disconnect();
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /** Gets the active network info object.
     * @param context
                        UI context.
     * @return The network info.
     */
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        // getActiveNetworkInfo() returns null when no network is active, so callers check for
        // null.
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
    }

}
