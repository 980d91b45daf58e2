package com.taltavik.riextensions.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PermissionResultListener;
import com.taltavik.riextensions.cloudstore.DataBlob;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only static members apart from buildDataBlob and createDataBlob, which need an instance
 * even though they read no instance state.
 */
public class Utility {
    /**
     * Default game-canvas size in pixels, separate from the physical display size from
     * getScreenWidth and getScreenHeight; both pairs go into the post params. The fields are
     * public and non-final, so other code can set them before params are built.
     */
    public static int gameScreenWidth = 800;
    public static int gameScreenHeight = 480;

    public static boolean[] flags;
    /**
     * Maps the int code passed to sendRequestWithCode to that request's last outcome: an Integer
     * HTTP status, or the exception message on failure. init replaces it with an empty table.
     */
    public static DictionaryKeyValue responseCodes;
    /**
     * Keys left out when stored preferences are copied into post params; filled lazily by
     * getIgnoredParamKeys.
     */
    public static ArrayList ignoredParamKeys;

    /**
     * Cache set by getDefaultPrefs only while an activity exists.
     */
    public static SharedPreferences defaultPrefs;
    /**
     * Without an activity, falls back to MemoryPrefs so the same calls still work; with one, each
     * call goes to Context.getSharedPreferences in private mode and nothing is cached here.
     */
    public static SharedPreferences getPrefs(String name){
        if (ExtensionManager.activity == null) return MemoryPrefs.get(name);
        return ((Context)ExtensionManager.activity).getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    /**
     * Cache for getAppPrefs; once set, the file it names no longer follows initParams.
     */
    public static SharedPreferences appPrefs;

    public static int getGameScreenHeight() {
        return gameScreenHeight;
    }
    public static int getGameScreenWidth() {
        return gameScreenWidth;
    }

    /**
     * Adds the time since session start (or since the last call, which moves the session start
     * on) to the stored total, persists it and returns that same sum. The stored value is a
     * decimal string, and a missing value counts as 0.
     */
    public static long getGameTimeSpent() {
        long elapsed = Utility.getElapsedTime();
        // Moving the session start forward by the amount just counted makes the next call count
        // only from now, so no interval is added twice. Example: start 1000 and now 61000 give
        // elapsed 60000, and the start becomes 61000.
        ExtensionManager.sessionStartTime += elapsed;
        // A stored value that is not a decimal long makes parseLong throw, and the exception
        // leaves this method.
        long gametime = Long.parseLong(Storage.get("GameTimeSpent", "0"));
        Storage.set("GameTimeSpent", gametime + elapsed + "");
        return gametime + elapsed;
    }

    /**
     * An interrupt ends the sleep early; the exception is printed and not passed on.
     */
    public static void sleepMillis(int ms){

        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only checks whether a file named su exists in the fixed directory list of checkSuBinary.
     */
    public static boolean isDeviceRooted(){
        return checkSuBinary("su");
    }

    /**
     * Returns true at the first directory where the file exists; each path already ends in a
     * slash, so the name is appended directly, e.g. /system/xbin/su. Only existence is tested, not
     * whether the file can run.
     */
    public static boolean checkSuBinary(String binaryName) {
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        boolean found = false;
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (new File(path + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Casts the activity to Activity, so a null activity throws; true only when an active network
     * exists and reports itself connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getStoredString(String key, String defaultValue){
        // A null key, or the text null in any letter case, reads nothing and returns the default,
        // matching the guard in the writers below.
        if(key == null || key.equalsIgnoreCase("null")){
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPrefs();
        // Reads from getDefaultPrefs, which is memory-backed when there is no activity.
        return prefs.getString(key, defaultValue);
    }

    public static void putStoredString(String key, String value){
        if(key == null || key.equalsIgnoreCase("null")){
            return;
        }
        SharedPreferences prefs = getDefaultPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        edit.commit();
    }

    /**
     * Pads the shorter string with .0 until its length reaches the other's, strips the dots and
     * subtracts the installed number from the argument's. Example: installed 1.2.3 and argument
     * 1.3: the argument becomes 1.3.0, giving 130 − 123 = 7, so a positive result means the
     * argument is the larger. Text that is not digits and dots makes parseInt throw, and the
     * exception is not caught.
     */
    public static int compareVersion(String version){
        String appVersion = getVersionName();

        while(appVersion.length()>version.length()) {
            version+=".0";
        }
        while(appVersion.length()<version.length()) {
            appVersion+=".0";
        }
        int appVersionNumber = Integer.parseInt(version.replace(".", ""));
        int currentAppVersionNumber = Integer.parseInt(appVersion.replace(".", ""));

        Debug.log("appVersionNumber : " + appVersionNumber + " - currentAppVersionNumber : " + currentAppVersionNumber);
        return appVersionNumber - currentAppVersionNumber;
    }

    public static void putNamedPref(String prefName, String key, String value) {
        // Same key guard as putStoredString, but on the store chosen by name.
        if(key == null || key.equalsIgnoreCase("null")) return;
        SharedPreferences prefs = getPrefs(prefName);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
    /**
     * Clears through the editor first so the SharedPreferences instance the platform keeps in
     * memory is emptied too, then deletes the backing XML file. The delete step casts the activity
     * to Context, so it needs an activity even though getPrefs would not.
     */
    public static void clearAndDeletePrefs(String name){
        SharedPreferences prefs = getPrefs(name);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
        deleteSharedPrefs(((Context)ExtensionManager.activity), name);
    }
    /**
     * Empties the named store but leaves its file in place.
     */
    public static void clearPrefs(String name){
        SharedPreferences prefs = getPrefs(name);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }
    /**
     * Resets responseCodes, dropping results of earlier sendRequestWithCode calls. It reads
     * initParams and the package name, so ExtensionManager.initParams and the activity must be set
     * first; getIgnoredParamKeys keeps any list already built.
     */
    public static void init(){
        responseCodes = new DictionaryKeyValue();
        String voidedPatchURL = "https://www.googleapis.com/androidpublisher/v2/applications/" +
                Utility.getPackageName() + "/purchases/voidedpurchases?access_token=" + ExtensionManager.initParams.get("voided_api_auth_token");

        ignoredParamKeys = Utility.getIgnoredParamKeys();
    }

    public static DictionaryKeyValue getResponseCodes() {
        return responseCodes;
    }

    public static void logError(String s, Throwable e) {
    }

    public static void trackEvent(String category, String name, Map<String, String> params, Object extra) {
    }

    /**
     * Starts a new thread per call and returns at once; the body is read and dropped, so the only
     * visible effects are log lines and the request reaching the server.
     */
    public static void fetchUrlInBackground(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String replacedUrl = url;
                // The connection is cast to HttpsURLConnection below, so a URL that is still not
                // https after this rewrite fails with an exception that the catch prints.
                if(replacedUrl!=null && replacedUrl.startsWith("http://")) {
                    replacedUrl = replacedUrl.replace("http://", "https://");
                }
                URL mURL;
                try {
                    mURL = new URL(replacedUrl);
                    HttpsURLConnection conn0 = null;
                    conn0 = (HttpsURLConnection) mURL.openConnection();
                    conn0.setRequestMethod("GET");
                    conn0.setDoInput(true);
                    conn0.setDoOutput(false);

                    conn0.connect();
                    int code = conn0.getResponseCode();
                    // HttpURLConnection follows same-protocol redirects by itself, so a 301 or 302
                    // seen here is usually one it declined, such as a change of scheme. The
                    // Location target is fetched on another new thread and passes through the
                    // https rewrite again.
                    if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        Map<String, List<String>> new_headers = conn0.getHeaderFields();
                        if (new_headers != null && new_headers.size() != 0) {
                            List<String> locations = new_headers.get("Location");
                            String nl = locations.isEmpty() ? null : locations.get(0);
                            if (nl != null) {
                                fetchUrlInBackground(nl);
                            }
                        }
                    }

                    // Runs for redirects too, after the extra fetch has started. For a status of
                    // 400 or above getInputStream throws, which lands in the catch.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn0.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = "";

                    // readLine drops line breaks, so lines are joined with nothing between them.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    Debug.log("Request success for = " + mURL);

                } catch (Exception e) {
                    System.out.println("error in conn0:" + e);
                    e.printStackTrace();
                }
                return;
            }
        }).start();


        return;
    }

    /**
     * Blocking GET that returns the body as one string, or null on any exception or on a redirect
     * with no usable Location. On Android it has to run off the main thread, where network calls
     * throw NetworkOnMainThreadException; unlike sendRequest it sets no timeouts.
     */
    public static String fetchUrl(String url){
        String replacedUrl = url;
        if(replacedUrl!=null && replacedUrl.startsWith("http://")) {
            replacedUrl = replacedUrl.replace("http://", "https://");
        }
        URL mURL;
        try {
            mURL = new URL(replacedUrl);
            HttpsURLConnection conn0 = null;

            conn0 = (HttpsURLConnection) mURL.openConnection();
            conn0.setRequestMethod("GET");
            conn0.setDoInput(true);
            conn0.setDoOutput(false);

            conn0.connect();
            int code = conn0.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> new_headers = conn0.getHeaderFields();
                if (new_headers != null && new_headers.size() != 0) {
                    List<String> locations = new_headers.get("Location");
                    String nl = locations.isEmpty() ? null : locations.get(0);
                    if (nl != null) {
                        // The redirect target is requested with a new GET through this same
                        // method, so its own rewrite and redirect handling apply.
                        return fetchUrl(nl);
                    }
                }
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn0.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";

            // A body of a, newline, b comes back as ab, since readLine strips line endings.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();

        } catch (Exception e) {
            System.out.println("error in conn0:" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends paramString as the request body with the given method and returns the response text,
     * or null on failure. A null paramString turns the call into a plain GET through fetchUrl,
     * ignoring requestType.
     */
    public static String sendRequest(String url, String paramString, String requestType) {
        String response;
        String replacedUrl = url;
        if(replacedUrl!=null && replacedUrl.startsWith("http://")) {
            replacedUrl = replacedUrl.replace("http://", "https://");
        }
        Debug.log("connection server: " + replacedUrl);
        if (paramString == null) {
            return fetchUrl(replacedUrl);
        }
        URL mURL = null;
        try {
            mURL = new URL(replacedUrl);
            HttpsURLConnection conn1 = null;
            conn1 = (HttpsURLConnection) mURL.openConnection();
            conn1.setRequestMethod(requestType);
            conn1.setDoInput(true);
            conn1.setDoOutput(true);
            // Timeouts are read from AppInitializeConfig at call time, so they follow whatever
            // that config holds then.
            conn1.setConnectTimeout(AppInitializeConfig.getInstance().getConnectTimeout());
            conn1.setReadTimeout(AppInitializeConfig.getInstance().getReadTimeout());

            // This split only feeds the debug log: a=1&b=2 logs a ==> 1 and b ==> 2, a piece
            // without = is skipped, and k=v=w logs k ==> v.
            String arrParam[] = paramString.split("&");
            for(int i=0; i< arrParam.length; i++){
                if(arrParam[i].contains("=")){
                    String argv[] = arrParam[i].split("=");
                    if(argv.length>=2)
                    Debug.log(argv[0] + " ==> " + argv[1]);
                }
            }

            // The string is sent as given, so the caller must URL-encode it; buildQueryString
            // produces that form, with a leading &.
            byte[] input = paramString.getBytes("utf-8");
            OutputStream os = conn1.getOutputStream();
            os.write(input);
            os.flush();
            os.close();
            // getOutputStream above has already opened the connection, and connect on an open
            // connection does nothing, so the body is fully written before the status is read.
            conn1.connect();
            int code = conn1.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> new_headers = conn1.getHeaderFields();
                if (new_headers != null && new_headers.size() != 0) {
                    List<String> locations = new_headers.get("Location");
                    String nl = locations.isEmpty() ? null : locations.get(0);
                    if (nl != null) {
                        // The redirect is followed with a GET through fetchUrl, so the body is not
                        // sent again to the new location.
                        return fetchUrl(nl);
                    }
                }
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            response = sb.toString();
            Debug.log("Server response: " + response);
            return response;
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Works as sendRequest but also stores the outcome in responseCodes under the caller's code,
     * so a later getResponseCodes lookup can tell an HTTP status from a network error. The table
     * is created here if init has not run.
     */
    public static String sendRequestWithCode(String url, String paramString, String requestType, int code){
        if(responseCodes == null){
            responseCodes = new DictionaryKeyValue();
        }
        String response;
        int responseCode;
        String replacedUrl = url;
        if(replacedUrl!=null && replacedUrl.startsWith("http://")) {
            replacedUrl = replacedUrl.replace("http://", "https://");
        }
        Debug.log("connection server: " + replacedUrl);
        // The GET shortcut returns before anything is stored, so an older entry for this code
        // stays in place.
        if (paramString == null) {
            return fetchUrl(replacedUrl);
        }


        URL mURL = null;
        try {
            mURL = new URL(replacedUrl);


            HttpsURLConnection conn1 = null;
            conn1 = (HttpsURLConnection) mURL.openConnection();
            conn1.setRequestMethod(requestType);
            conn1.setDoInput(true);
            conn1.setDoOutput(true);
            conn1.setConnectTimeout(AppInitializeConfig.getInstance().getConnectTimeout());
            conn1.setReadTimeout(AppInitializeConfig.getInstance().getReadTimeout());
            String arrParam[] = paramString.split("&");
            for(int i=0; i< arrParam.length; i++){
                if(arrParam[i].contains("=")){
                    String argv[] = arrParam[i].split("=");
                    if(argv.length>=2)
                        Debug.log(argv[0] + " ==> " + argv[1]);
                }
            }

            byte[] input = paramString.getBytes("utf-8");
            OutputStream os = conn1.getOutputStream();
            os.write(input);
            os.flush();
            os.close();

            conn1.connect();
            responseCode = conn1.getResponseCode();
            // The status is stored before redirect handling, so a followed 302 is recorded as 302,
            // not as the target's status.
            responseCodes.put(code, responseCode);
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, List<String>> new_headers = conn1.getHeaderFields();
                if (new_headers != null && new_headers.size() != 0) {
                    List<String> locations = new_headers.get("Location");
                    String nl = locations.isEmpty() ? null : locations.get(0);
                    if (nl != null) {
                        return fetchUrl(nl);
                    }
                }
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            response = sb.toString();
            Debug.log("Server response: " + response);
            return response;
        } catch (Exception e) {
            // Stores the exception message instead of a status, so entries hold either an Integer
            // or a String, and the message can itself be null.
            responseCodes.put(code, e.getMessage());
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives 0 only when getAdvertisingId returns NA, which happens when the user limited ad
     * tracking; a disabled or failed lookup returns an empty string and so gives 1. It inherits
     * the blocking Play services call, so it belongs off the main thread.
     */
    public static String getTrackingParam() {
        String advertisingId = getAdvertisingId();
        if (advertisingId != null && advertisingId.equals("NA")) {
            return "0";
        }
        return "1";
    }

    /**
     * Plain HttpURLConnection with no https rewrite and no timeouts; the response is streamed to
     * localPath in 16 KB chunks, replacing existing content. Returns true only when the copy ended
     * without an exception and the file exists. A status of 400 or more makes getInputStream
     * throw, giving false. A failure after the file was created leaves a partial file on disk.
     */
    public static boolean downloadFile(String serverUrl, String localPath) {
        boolean done = false;
        Debug.log("Utility.java >>> downloadFileFromServer(" + serverUrl + ", " + localPath + ")");
        File localFile = new File(localPath);
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(serverUrl);

            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.connect();

            is = httpConnection.getInputStream();

            // A localPath without a parent directory makes getParentFile null; the resulting
            // exception is caught and the method returns false.
            localFile.getParentFile().mkdirs();
            localFile.createNewFile();
            fos = new FileOutputStream(localPath);
            byte[] bdata = new byte[16384];
            int contentLen = -1;
            while ((contentLen = is.read(bdata)) > 0) {
                fos.write(bdata, 0, contentLen);
            }

            // Reached only after the whole stream was copied; an exception skips it and done stays
            // false.
            done = localFile.exists();

        } catch (Exception e0) {
            Debug.log("Utility>> Exception while downloading file from server");
            e0.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e1) {
                e1.printStackTrace();

            }
        }
        return done;
    }

    /**
     * Copies an asset to localPath and returns true once every byte was written. AssetManager.open
     * takes names relative to the assets root, hence the strip: assets/fonts/a.ttf becomes
     * fonts/a.ttf. localPath must contain a slash, since the parent is cut at the last one and
     * substring with index −1 throws outside any try.
     */
    public static boolean copyFileFromAssets2(String assetPath, String localPath) {

        Debug.log("Utility >>> copyFileFromAssets(" + assetPath + "," + localPath + ")");

        assetPath = assetPath.replace("assets/", "");

        String localParentDir = localPath.substring(0, localPath.lastIndexOf("/"));

        File destF = new File(localParentDir);
        File f = new File(localPath);

        // Directory and empty-file creation failures are only printed; the FileOutputStream below
        // surfaces any real problem as a false return.
        if (!destF.exists()) {
            {
                try {
                    destF.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!f.exists()) {
            {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        InputStream in = null;
        OutputStream fout = null;
        try {
            in = ((Context) (ExtensionManager.activity)).getAssets().open(assetPath);
            // FileOutputStream truncates, so an existing file is overwritten, not appended to.
            fout = new FileOutputStream(f);
            byte[] temp = new byte[1024];
            int read = 0;
            while ((read = in.read(temp)) != -1) {
                fout.write(temp, 0, read);
            }
            // Any exception from open, read or write returns false; the finally block still closes
            // both streams.
            return f.exists();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Children go first because File.delete cannot remove a non-empty directory. Delete results
     * are ignored, so a file that cannot be removed leaves its parents in place without any error.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        Debug.log("Deleting " + fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        }

        fileOrDirectory.delete();
    }

    /**
     * Without an activity the URL is handed to DesktopDialogbox.browse; otherwise an ACTION_VIEW
     * intent is started, pinned to a store component when findMarketComponent finds one. When no
     * app can open the URL, the ActivityNotFoundException is printed and nothing else happens.
     */
    public static void openUrl(String aUrl) {
        if (ExtensionManager.activity == null) {
            com.taltavik.riextensions.ui.dialogbox.implementations.DesktopDialogbox.browse(aUrl);
            return;
        }
        String url = aUrl;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ComponentName cn = findMarketComponent(url, intent);
            if (cn != null) {
                intent.setComponent(cn);
            }
            ((Context) (ExtensionManager.activity)).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static ComponentName findMarketComponent(String url, Intent intent) {
        try {
            if (url.contains("market://")) {
                PackageManager pm = ((Context) (ExtensionManager.activity)).getPackageManager();
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo info : infos) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String marketRelatedName = activityInfo.applicationInfo.packageName;
                    if (!marketRelatedName.contains("android")) {
                        continue;
                    }

                    return new ComponentName(marketRelatedName, activityInfo.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the connection fails, the image cannot be decoded, or any Throwable,
     * including OutOfMemoryError, occurs. The stream is closed before the connection is dropped,
     * and both happen even when decoding throws.
     */
    public static Bitmap downloadBitmap(String aUrl) {
        Bitmap bitmap = null;
        Debug.log("Downloading bitmap:" + aUrl);
        try {
            final URL url = new URL(aUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try {
                final InputStream input = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (final Throwable e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Any exception, such as no activity, gives false. Only TYPE_WIFI counts, so ethernet and
     * mobile data both report false.
     */
    public static boolean isOnWifi() {
        boolean isWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ((Activity) (ExtensionManager.activity)).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();

            isWifi = activeNet != null && activeNet.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
        }
        return isWifi;
    }

    /**
     * Empty string when the package lookup fails. A manifest without a version name makes the
     * concatenation return the text null, which compareVersion cannot parse.
     */
    public static String getVersionName() {

        String versionName = "";
        try {
            PackageInfo pInfo = ((Context) (ExtensionManager.activity)).getPackageManager().getPackageInfo(((Context) (ExtensionManager.activity)).getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return versionName + "";
    }

    /**
     * The integer version code as text, or -1 when the lookup fails.
     */
    public static String getVersionCode() {

        int versionCode = -1;
        try {
            PackageInfo pInfo = ((Context) (ExtensionManager.activity)).getPackageManager().getPackageInfo(((Context) (ExtensionManager.activity)).getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return versionCode + "";
    }



    /**
     * From API 17 getRealMetrics reports the full display, including areas taken by system bars;
     * older versions use getMetrics, which can leave those out.
     */
    public static int getScreenWidth() {
        getGameScreenWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) (ExtensionManager.activity)).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            ((Activity) (ExtensionManager.activity)).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        getGameScreenHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) (ExtensionManager.activity)).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            ((Activity) (ExtensionManager.activity)).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }


    /**
     * Builds the path as the parent of the files directory plus shared_prefs, the default layout,
     * so name foo maps to .../shared_prefs/foo.xml. A file that does not exist is ignored.
     */
    public static void deleteSharedPrefs(Context context, String name) {
        File sharedPreferencesDir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        File sharedPreferencesFile = new File(sharedPreferencesDir, name + ".xml");
        sharedPreferencesFile.delete();
    }

    /**
     * Returns the text of an asset or of a file under the app's files directory, or null when the
     * file does not exist or any exception occurs. Assets are decoded as UTF-8 from a buffer sized
     * by available(). Files are read through a Scanner with the platform charset; an empty file
     * makes next throw NoSuchElementException, which the catch turns into null.
     */
    public static String readFile(boolean fromAssets, String name) {
        InputStream stream = null;
        try {
            File file = new File(((Context) ExtensionManager.activity).getFilesDir(), name);
            byte[] data;
            if (fromAssets) {
                stream = ((Context) ExtensionManager.activity).getAssets().open(name);
                data = new byte[stream.available()];
            } else {
                if (!file.exists()) {
                    return null;
                }
                data = new byte[(int) file.length()];
                stream = new FileInputStream(file);
            }
            try {
                stream.read(data);
            } finally {
                stream.close();
            }
            if (fromAssets) {
                return new String(data, "UTF-8");
            }
            // "\\A" makes the scanner return the whole file as one token
            Scanner scanner = new Scanner(file);
            try {
                return scanner.useDelimiter("\\A").next();
            } finally {
                scanner.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread, since Toast needs a Looper thread. Only 2000 selects LENGTH_SHORT;
     * every other duration, including 3000 and 4000, shows LENGTH_LONG. The message is shown with
     * a leading space.
     */
    public static void showToast(final String message, final int duration) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                int d = Toast.LENGTH_LONG;
                if (duration == 2000) {
                    d = Toast.LENGTH_SHORT;
                } else if (duration == 4000) {
                    d = Toast.LENGTH_LONG;
                } else if (duration == 3000) {
                    d = Toast.LENGTH_LONG;
                }
                Toast.makeText(((Context) ExtensionManager.activity), " " + message, d).show();
            }
        });

    }

    /**
     * On the main thread the runnable runs inline, so its effects are done before return; from any
     * other thread it is queued with runOnUiThread and this returns at once. The queued path needs
     * the activity to be set.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(runnable);
        }
    }

    /**
     * Logs the tag plus the main-thread flag before dispatching, e.g. tag ads from a worker thread
     * gives the event ads_false.
     */
    public static void runOnMainThread(String tag, Runnable runnable) {
        EventLogger.logEvent(tag + "_" + isMainThread());
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(runnable);
        }
    }

    /**
     * n must be positive, or nextInt throws IllegalArgumentException; a new Random is made per
     * call.
     */
    public static int randomBelow(int n) {
        Random rand = new Random();
        return rand.nextInt(n);
    }

    /**
     * Always three draws, whatever n is, concatenated as decimal text: n = 100 drawing 7, 42 and
     * 99 gives 74299, so the length varies with the draws.
     */
    public static String randomNumberString(int n) {
        String s = "";
        for (int i = 0; i < 3; i++) {
            s += Utility.randomBelow(n);
        }

        return s;
    }

    /**
     * Normally 32 lowercase hex characters, a random UUID without its dashes; seed only matters in
     * the fallback, which hashes it with random digits into decimal text.
     */
    public static String generateUuid(String seed) {
        String result = "";
        try {
            UUID uuid = UUID.randomUUID();
            result = uuid.toString().replace("-", "");
        } catch (Exception e) {
            result = Utility.hashString(seed + Utility.randomNumberString(100)) + "";
        }
        return result;
    }

    /**
     * Any int, negatives included.
     */
    public static int randomInt() {
        Random random = new Random();
        return random.nextInt();
    }

    /**
     * Generated once and kept under RI_UUID in the default prefs, so it stays the same until those
     * prefs are cleared. RI_UUID is one of the ignored keys, so stored-value params do not repeat
     * it; it is sent as installation_id instead.
     */
    public static String getInstallationId() {
        String uuid = Utility.getStoredString("RI_UUID", null);
        if (uuid == null) {
            uuid = Utility.generateUuid("");
            Utility.putStoredString("RI_UUID", uuid);
        }
        return uuid;
    }

    /**
     * From API 24 the first entry of the locale list is used; the result is a language code such
     * as en. Any exception, such as no activity, gives an empty string.
     */
    public static String getDeviceLanguage() {
        String lang = "";
        try {
            Locale current;
            if (Build.VERSION.SDK_INT >= 24) {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().getLocales().get(0);
            } else {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().locale;
            }
            if (current != null) {
                lang = current.getLanguage();
            } else {
                lang = Locale.getDefault().getLanguage();
            }
        } catch (Exception e) {
        }
        return lang;
    }

    /**
     * Every pair gets a leading &, so the result begins with & and an empty dictionary gives an
     * empty string. Both parts are URL-encoded, e.g. key a with value x y becomes &a=x+y, and a
     * null value becomes the text null. Keys must be Strings; a pair that fails is skipped.
     */
    public static String buildQueryString(DictionaryKeyValue params) {
        String query = "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                query += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode(params.get((String) keys[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query;
    }

    /**
     * Built on the first call by passing six fixed key names to a; later calls return the same
     * instance, so changes made through it last for the process.
     */
    public static ArrayList getIgnoredParamKeys() {
        if (Utility.ignoredParamKeys == null) {
            Utility.ignoredParamKeys = new ArrayList();
            Utility.ignoredParamKeys.a("appInitializeJson");
            Utility.ignoredParamKeys.a("iap_dynamic_config");
            Utility.ignoredParamKeys.a("promo_action_json");
            Utility.ignoredParamKeys.a("DynamicNotificationPayload");
            Utility.ignoredParamKeys.a("ServerResponse");
            Utility.ignoredParamKeys.a("RI_UUID");
        }
        return Utility.ignoredParamKeys;
    }

    /**
     * Total device memory in binary gigabytes, e.g. 4294967296 bytes gives 4.0.
     */
    public static float getDeviceRam() {
        ActivityManager activityManager = (ActivityManager) ((Activity) ExtensionManager.activity).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return bytesToGigabytes(mi.totalMem);
    }

    /**
     * Divides by 1024 three times in float, so large values lose precision in their low digits.
     */
    public static float bytesToGigabytes(long bytes) {
        return bytes / 1024.0F / 1024.0F / 1024.0F;
    }

    /**
     * Device facts only, without stored preferences.
     */
    public static DictionaryKeyValue buildBasePostParams() {
        return buildBasePostParams(false);
    }

    /**
     * Needs the activity and blocks on the advertising ID, so it runs off the main thread. Later
     * puts replace earlier ones with the same key, so the order sets precedence: fixed device
     * fields, then remote-config postParam_ values, then intent extras, then, when
     * includeStoredValues is true, default and app prefs, and last the _remote_config_ prefs.
     */
    public static DictionaryKeyValue buildBasePostParams(boolean includeStoredValues) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("platform", "android");
        params.put("appName", "" + getAppName());
        params.put("appVersion", "" + getVersionCode());
        params.put("screenWidth", "" + getScreenWidth());
        params.put("screenHeight", "" + getScreenHeight());
        params.put("screenHeight", "" + getScreenHeight());
        params.put("gameScreenWidth", "" + getGameScreenWidth());
        params.put("gameScreenHeight", "" + getGameScreenHeight());
        params.put("sessionID", "" + ExtensionManager.sessionId);
        params.put("DexSupportVal", "" + ExtensionManager.dexSupportValue);
        // Fixed value sent with every request.
        params.put("version", "13");
        params.put("customUA", "" + getDeviceUserAgent());
        params.put("deviceRam", "" + getDeviceRam());
        params.put("installation_id", getInstallationId());
        // When advertising IDs are disabled the key is left out entirely rather than sent empty.
        if (ExtensionManager.advertisingIdEnabled) {
            params.put("deviceUID", "" + getAdvertisingId());
        }
        try {
            if (ExtensionManager.getInstallerSource() != null) {
                params.put("installedFromSource", ExtensionManager.getInstallerSource());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A launchCount that was never stored is sent as 1.
        params.put("launchCount", getStoredString("launchCount", "1"));
        params.put("appVersionName", "" + getVersionName());
        params.put("installedApps", getInstalledApps());
        params.put("notificationSignature", PushMessageManager.getNotificationSignature(null));
        params.put("packageName", getPackageName());
        params.put("buildType", getBuildType());
        params.put("deviceModel", getDeviceModel());
        params.put("osVersion", getSdkVersion());
        params.put("trackingParam", getTrackingParam());
        params.put("androidVersion", Build.VERSION.RELEASE);
        params.put("androidSDKVersion", Build.VERSION.SDK_INT);
        params.put("userAgeConsent", ExtensionManager.userAgeConsent);
        params.put("deviceLanguage", getDeviceLanguage());
        Object dayNumber = ExtensionManager.dayNumber;
        // A null dayNumber is sent as 0.
        params.put("day_num", dayNumber == null ? Integer.valueOf(0) : dayNumber);
        try {
            for (String key : FirebaseRemoteConfigImpl.getKeysByPrefix("postParam_")) {
                // The prefix is stripped, so postParam_level is sent as level and can replace a
                // device field of the same name.
                params.put(key.replace("postParam_", ""), FirebaseRemoteConfigImpl.getValue(key));
            }
        } catch (Exception e) {
            Debug.log("Failed to append Remote config post params");
        }
        try {
            // A null key or value throws on toString, and the catch then skips every remaining
            // extra.
            Object[] keys = ExtensionManager.intentExtras.keys();
            for (int i = 0; i < keys.length; i++) {
                Object key = keys[i];
                params.put(key.toString(), ExtensionManager.intentExtras.get(key).toString());
            }
        } catch (Exception e) {
            Debug.log("Failed to append intent extras post param");
        }
        if (includeStoredValues) {
            // Default prefs go in first and app prefs second, so app prefs win on shared keys.
            Map map = new HashMap<>();
            map.putAll(getDefaultPrefs().getAll());
            if (AppInitializeConfig.getInstance().isAppPrefsParamsEnabled()) {
                map.putAll(getAppPrefs(true).getAll());
            }
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    // Entries are added unless getIgnoredParamKeys().b reports the key; those only
                    // produce a debug log line.
                    if (!getIgnoredParamKeys().b(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                        continue;
                    }
                    Log.d("AppsFlyerManager", "Ignoring request parameter " + entry.getKey());
                }
            }
            // Remote-config prefs bypass the ignore list and come last, so they override every
            // earlier value with the same key. The map is cleared first so the prefs copied above
            // are not added a second time over these.
            SharedPreferences remoteConfigPrefs = getPrefs("_remote_config_");
            map.clear();
            map.putAll(remoteConfigPrefs.getAll());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

    /**
     * Cached after the first call. The name comes from initParams "appNameKey" or else the app
     * label, with spaces turned into underscores. For example, "My Game" becomes
     * "com.taltavik.My_Game".
     */
    public static SharedPreferences getAppPrefs(boolean reload) {
        if (appPrefs == null) {
            // initParams must be non-null; an appNameKey value of any type is turned into text
            // with toString.
            String appNameKey = ExtensionManager.initParams.containsKey("appNameKey") ? ExtensionManager.initParams.get("appNameKey").toString() : Utility.getAppName();
            String appName = appNameKey;
            appName = appName.replace(" ", "_");
            // Because the handle is cached, a later change to appNameKey does not switch to a
            // different file.
            appPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik." + appName, Context.MODE_PRIVATE);
        }
        return appPrefs;
    }

    /**
     * Joins Build fields with semicolons; the brand has Android appended with no space. Example:
     * model Tab 7, brand acme, device tab7, manufacturer Acme on API 30 gives Tab 7; acmeAndroid;
     * tab7; Acme; 30.
     */
    public static String getDeviceUserAgent() {
        StringBuilder builder = new StringBuilder();
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String sdk = Build.VERSION.SDK_INT + "";
        builder.append(model + "; ");
        builder.append(brand + "Android; ");
        builder.append(device + "; ");
        builder.append(manufacturer + "; ");
        builder.append(sdk);
        return builder.toString();
    }

    public static void playCinematicVideo(final String videoPath, final boolean landscape, final boolean lock_on_completion) {
        CinematicVideoView.playVideo(videoPath, landscape, lock_on_completion);
    }

    /**
     * Milliseconds since ExtensionManager.sessionStartTime; negative if the wall clock moves back,
     * and restarted by each getGameTimeSpent call, which moves the start forward.
     */
    public static long getElapsedTime() {
        long diffTime = (System.currentTimeMillis() - ExtensionManager.sessionStartTime);
        return diffTime;
    }
    /**
     * Casts the activity, so it throws when none is set.
     */
    public static String getPackageName() {
        return ((Context) (ExtensionManager.activity)).getPackageName();
    }
    /**
     * Starts at 17 and folds in each character as r*31 plus its char code, wrapping on int
     * overflow, then drops the sign. Example: a gives 17*31 + 97 = 624, and ab gives 624*31 + 98 =
     * 19442. A final value of Integer.MIN_VALUE stays negative, since negating it overflows back
     * to itself.
     */
    public static int hashString(String s){
        int r = 17;
        for(int i=0; i<s.length(); i++)
            r = (r*31) +  s.substring(i, i+1).hashCode();
        return (r<0) ? -r:r;
    }
    /**
     * Whole days from the stored firstLaunchDate to today, as text. When the key was never stored,
     * today's date is used, giving 0, and nothing is written. Both strings are parsed at UTC
     * midnight, so a daylight-saving hour cannot shorten a day and truncate the count; a first
     * launch ten calendar days back yields 10. An unparsable stored value returns 0.
     */
    public static String getDaysSinceFirstLaunch() {

        String dateString = "";
        String firstLaunchDate = "";
        try {
            String firstLaunchDateKey = "firstLaunchDate";

            dateString = Utility.getDateString();
            firstLaunchDate = Utility.getStoredString(firstLaunchDateKey, dateString);


            Date date1;
            Date date2;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            date1 = dateFormat.parse(firstLaunchDate);
            date2 = dateFormat.parse(dateString);

            long diff = date2.getTime() - date1.getTime();

            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            return "" + diffDays;
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }
    /**
     * A thread with no Looper gets null from myLooper and so counts as not main.
     */
    public static boolean isMainThread(){
        return (Looper.myLooper() == Looper.getMainLooper());
    }
    /**
     * Recomputes a few of the buildBasePostParams fields by name; any other key, or a failure,
     * gives NA. A null key throws in the switch and is caught, also giving NA.
     */
    public static String getParamValue(String k) {

        try {

            String v;
            switch (k) {
                case "platform":
                    v = "android";
                    break;
                case "appVersion":
                    v = getVersionCode();
                    break;
                case "customUA":
                    v = Utility.getDeviceUserAgent();
                    break;
                case "appVersionName":
                    v = Utility.getVersionName();
                    break;
                case "installedApps":
                    v = getInstalledApps();
                    break;
                case "buildType":
                    v = getBuildType();
                    break;
                case "androidVersion":
                    v = "" + Build.VERSION.RELEASE;
                    break;
                case "androidSDKVersion":
                    v = "" + Build.VERSION.SDK_INT;
                    break;
                default:
                    v = "NA";
            }
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }
    /**
     * Reads the label through its string resource; an app whose label is a literal rather than a
     * resource has labelRes 0, and getString then throws Resources.NotFoundException, which is not
     * caught.
     */
    public static String getAppName() {
        int stringId = ((Context) ExtensionManager.activity).getApplicationInfo().labelRes;
        return ((Context) ExtensionManager.activity).getString(stringId);
    }

    /**
     * The operator name can be empty when no network is registered; NA only when the service is
     * absent or an exception occurs.
     */
    public static String getCarrierName() {
        try {
            TelephonyManager manager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String carrierName = manager.getNetworkOperatorName();
                return carrierName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    /**
     * Keeps only digits, commas and dots, turns commas into dots, parses as float and multiplies
     * by 100. Example: 1,50 € becomes 1,50, then 1.50, then 150.0. Text with no digits, or with
     * both grouping and decimal marks such as 1,234.56 which becomes 1.234.56, makes parseFloat
     * throw NumberFormatException. The math is done in float although the return type is double.
     */
    public static double parsePriceToCents(String price) {
        String separatePrice = price.replaceAll("[^\\d,.]+", "").trim();
        if (separatePrice.contains(",")) {
            separatePrice = separatePrice.replace(",", ".");
        }
        float floatPrice = Float.parseFloat(separatePrice);

        floatPrice *= 100;
        return floatPrice;
    }

    /**
     * Scales by 10 to the power decimals, rounds to a whole number and scales back:
     * roundTo(3.14159, 2) uses factor 100, rounds 314.159 to 314 and returns 3.14. A negative
     * decimals truncates the factor to 0, and the result is NaN.
     */
    public static float roundTo(float value, int decimals) {
        float factor = (int) Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Tries three sources in order: the network country from telephony, the country from
     * AppInitializeConfig, then the last known location resolved by Geocoder. The first two return
     * an upper-cased code, e.g. us becomes US. The location path may show a dialog and then wait,
     * so the caller must not be on the main thread: runOnMainThread would show the dialog inline
     * and the wait loop would then hold the thread that has to deliver the result.
     */
    public static String getCountryCode() {
        System.out.println("<<Permission>> Asking for location");
        String countryCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryCode = telephonyManager.getNetworkCountryIso();

                if (countryCode != null && !countryCode.isEmpty()) {
                    System.out.println("<<Permission>> Got Country via telephony..." + countryCode);
                    return countryCode.toUpperCase();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        System.out.println("<<Permission>> Asking for location via app init config...");
        countryCode = AppInitializeConfig.getInstance().getCountryCode();

        if (countryCode != null && !countryCode.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + countryCode);
            return countryCode.toUpperCase();
        }

        // One-element array so the anonymous listener can set a flag this method reads; it means a
        // result has arrived, not that permission was given.
        final boolean[] granted = {false};

        final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        System.out.println("<<Permission>>  Asking for location via permission...");
        if(android.os.Build.VERSION.SDK_INT > 23) {
            // The dialog shows only when hasLocationPermission is true, which means neither
            // permission is held yet.
            if (hasLocationPermission()) {
                System.out.println("<<Permission>>  Asking for location via runtime permission...");
                Utility.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        new AndroidDialogbox(0, "Permission Required", "Location permission is required for us to detect your location and apply applicable privacy options as per local laws.",
                                new String[]{"ok"}, new DialogboxListener() {
                            @Override
                            public void onButtonClicked(int i, int result, Runnable[] runnables) {
                                // Requested only after the user taps ok. The listener sets the
                                // flag for any result, granted or denied, and does not check
                                // reqCode.
                                ActivityCompat.requestPermissions(((Activity) ExtensionManager.activity), permissions, ExtensionManager.permissionRequestCode);
                                ExtensionManager.addPermissionResultListener(new PermissionResultListener() {
                                    @Override
                                    public void onPermissionResult(int reqCode, String[] permissions1, int[] grantResults) {
                                        granted[0] = true;
                                    }

                                });
                            }
                        }).show();
                    }
                });


            } else {
                // Permission already held: no dialog and no wait.
                granted[0] = true;
            }
        } else {
            granted[0] = true;
        }

        // No time limit: the loop ends only when one of the branches above sets the flag.
        while (!granted[0]) {
            Utility.sleepMillis(100);
        }

        System.out.println("<<Permission>> Done Asking for permission");
        LocationManager locationManager = (LocationManager) ((Context) ExtensionManager.activity).getSystemService(Context.LOCATION_SERVICE);

        // Still no permission after the result means the request was refused; this path returns
        // null, unlike the other failure paths.
        if (hasLocationPermission()) {
            System.out.println("<<Permission>> Asking for permission not granted..");
            return null;
        }

        System.out.println("<<Permission>> permission  granted..");
        // Among enabled providers, the last one in list order that has a cached location wins; no
        // new location is requested.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        if (providers != null) {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                bestLocation = l;
            }
        }


        if (bestLocation == null) {
            bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        Geocoder gcd = new Geocoder((Context) ExtensionManager.activity, Locale.getDefault());

        if (bestLocation != null) {
            try {
                List<Address> addresses = gcd.getFromLocation(bestLocation.getLatitude(), bestLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // This branch returns the upper-cased country name, such as FRANCE, rather
                    // than a two-letter code like the earlier branches.
                    countryCode = addresses.get(0).getCountryName();
                    return countryCode.toUpperCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("<<Permission>> Country via GPS..." + countryCode);
        // Reached when no address was found; countryCode still holds the config value, which is
        // null or empty at this point.
        return countryCode;
    }

    public static boolean hasLocationPermission() {
        // Returns true only when neither fine nor coarse location permission is granted
        if (ContextCompat.checkSelfPermission(((Context) ExtensionManager.activity),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(((Context) ExtensionManager.activity),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * The initParams value is cast to String, so a non-String value throws ClassCastException; an
     * absent one gives NA.
     */
    public static String getBuildType() {
        String BuildType = "NA";
        if(ExtensionManager.initParams.get("buildType") != null) {
            BuildType = (String)ExtensionManager.initParams.get("buildType");
        }
        return BuildType;
    }
    public static String getSdkVersion(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }
    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }
    public static String getDeviceModel(){
        return Build.MODEL;
    }
    /**
     * Empty string when IDs are disabled or the lookup failed, NA when the user limited ad
     * tracking, the ID otherwise. getAdvertisingIdInfo blocks and throws IllegalStateException on
     * the main thread, which no catch here handles, so callers run on a worker thread.
     */
    public static String getAdvertisingId() {

        AdvertisingIdClient.Info adInfo = null;
        try {
            if (ExtensionManager.advertisingIdEnabled) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(((Context) ExtensionManager.activity));
            } else {
                return "";
            }

        } catch (IOException e) {
            // Google Play services could not be reached
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }catch (SecurityException e) {
            e.printStackTrace();
        }

        if (adInfo != null) {
            if(adInfo.isLimitAdTrackingEnabled())
                return "NA";
            else
                return adInfo.getId();
        }
        return "";
    }
    /**
     * firstInstallTime is milliseconds since the epoch, returned as text; any failure gives an
     * empty string.
     */
    public static String getInstallTime() {
        String installTime = "";
        try {
            PackageInfo packageInfo = ((Context) (ExtensionManager.activity)).getPackageManager().getPackageInfo(Utility.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime+"";

        } catch (Exception e) {
        }
        return installTime;
    }

    /**
     * A value in configJson wins and is saved, so later calls without it reuse the last saved
     * value; with neither, the app's own package name is returned.
     */
    public static String getInstalledApps() {
        String value = getPackageName();
        try {
            if (ExtensionManager.configJson != null && ExtensionManager.configJson.has("installedApps")) {
                String newValue = ExtensionManager.configJson.getString("installedApps");
                value = newValue;
                Utility.putStoredString("installedApps", value);
            } else {
                value = Utility.getStoredString("installedApps", value);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * With no activity, MemoryPrefs is returned and not cached, so the first call after the
     * activity is set switches to the real file and caches it.
     */
    public static SharedPreferences getDefaultPrefs(){
        if (ExtensionManager.activity == null) return MemoryPrefs.get("com.taltavik.extension");
        if(defaultPrefs==null) {
            defaultPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        }
        return defaultPrefs;
    }

    /**
     * The first prefs name is built from the app label only, so it matches getAppPrefs only when
     * initParams has no "appNameKey". Keys in "com.taltavik.game" replace same-named keys
     * from the first set.
     */
    public DataBlob buildDataBlob() {
        Map<String, String> blob = new HashMap<>();

        String prefNmae = "com.taltavik." + Utility.getAppName().replace(" ", "_");
        SharedPreferences prefs = ((Context)ExtensionManager.activity).getSharedPreferences(prefNmae, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        for(String key:all.keySet()){
            // Every value is flattened with toString, so an int 5 becomes 5 and a string set
            // becomes its bracketed list text.
            blob.put(key, all.get(key).toString());
        }

        prefs = ((Context)ExtensionManager.activity).getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE);
        all = prefs.getAll();
        for(String key:all.keySet()){
            blob.put(key, all.get(key).toString());
        }

        DataBlob dataBlob = new DataBlob(blob);
        return dataBlob;
    }
    public static void removeNamedPref(String name,String key){
        if(key == null || key.equalsIgnoreCase("null")) return;
        SharedPreferences prefs = getPrefs(name);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }
    /**
     * Removes from the default prefs, the store that getStoredString and putStoredString use, with
     * the same key guard.
     */
    public static void removeStoredValue(String key){
        if(key == null || key.equalsIgnoreCase("null")) return;
        SharedPreferences prefs = getDefaultPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key).commit();
    }

    /**
     * Uses the device time zone and the pattern dd_MM_yyyy with underscores, the form
     * getDaysSinceFirstLaunch parses back; the date rolls over at local midnight.
     */
    public static String getDateString(){
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        String dateString = dateFormat.format(calendar.getTime());
        return dateString;

    }
    /**
     * Same as runOnMainThread with a tag, so the event is logged before dispatch.
     */
    public static void logAndRunOnMainThread(String tag, Runnable runnable) {
        runOnMainThread(tag, runnable);
    }

    /**
     * Despite the name, runs the runnable inline when already on the main thread, as
     * runOnMainThread does.
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static DictionaryKeyValue buildPostParams(boolean includeStoredValues) {
        return buildBasePostParams(includeStoredValues);
    }

    /**
     * Both getDeviceParams overloads return the full post-param dictionary, not only device
     * fields.
     */
    public static DictionaryKeyValue getDeviceParams() {
        return buildBasePostParams();
    }

    public static DictionaryKeyValue getDeviceParams(boolean includeStoredValues) {
        return buildBasePostParams(includeStoredValues);
    }

    public static String toQueryString(DictionaryKeyValue params) {
        return buildQueryString(params);
    }

    public DataBlob createDataBlob() {
        return buildDataBlob();
    }

    /**
     * Reads through Storage.getValue, not the default prefs that getStoredString uses.
     */
    public static String getStoredValue(String key, String defaultValue) {
        return Storage.getValue(key, defaultValue);
    }
}
