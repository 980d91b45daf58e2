/*
 * Fetches an ad description from the ad server URL in AppInitializeConfig and caches it either as
 * an image or text ad with a click URL and beacon list, or as a local HTML page with its
 * supporting files. cacheAd posts the ad location, reads the "render" array, and for a "webview"
 * entry writes WebView.html and copies or downloads each listed file under
 * getLocalDir()/adLocation/configId, returning true as soon as that is done. showAd later fires
 * the stored beacon URLs on a background thread and opens ServerSideAdWebViewActivity on that
 * page, relying on the instance fields cacheAd filled for the same location.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersideAd extends Ad {
    public static Bitmap sharedBitmap;
    /**
     * Filled by cacheAd from the server response; url holds the image URL or the webview page URL,
     * whichever render entry set it last.
     */
    public Bitmap bitmap = null;
    public String url = null;
    public String text = null;
    public String clickUrl = null;
    public String[] beaconUrls = null;
    public String configId = null;

    public static void init() {
        Debug.log("serversidead init");
    }

    public static void initialize(){ init(); }

    /**
     * Root for every cached webview ad in the app's private files directory; each ad location and
     * config id gets its own subdirectory below it.
     */
    public static String getLocalDir() {
        return ((Context) ExtensionManager.context).getFilesDir().getPath() + "/serverAdLocal";
    }

    @Override
    public boolean cacheAd(String adLocation, String testDevices) throws JSONException {
        Debug.log("cache serversidead ad");
        try {
            onCacheStart();
            String requestURl = AppInitializeConfig.getInstance().getAdServerUrl();
            // Prepare query data for the request
            DictionaryKeyValue data = Utility.buildPostParams(false);
            data.put("adLocation", adLocation);
            data.put("isWebviewSupport", Boolean.TRUE);
            String queryString = Utility.buildQueryString(data);
            // Request the House Ad info from the server
            String houseAdData = Utility.sendRequest(requestURl, queryString, "POST");
            // A missing reply or one shorter than 10 characters counts as no ad rather than being
            // parsed.
            if (houseAdData == null || houseAdData.length() < 10) {
                return false;
            }

            JSONObject dataObj = new JSONObject(houseAdData);
            JSONArray renderJSONArray = dataObj.getJSONArray("render");
            // Image and text entries only record values and the loop continues, while a webview
            // entry returns from inside the loop, so entries after it are never read.
            for (int i = 0; i < renderJSONArray.length(); i++) {
                JSONObject renderJSONObject = renderJSONArray.getJSONObject(i);
                switch (renderJSONObject.getString("type")) {
                    case "image":
                        url = renderJSONObject.getString("url");
                        Debug.log("-----serverSideAd bitmapUrl = " + url);
                        break;
                    case "text":
                        text = renderJSONObject.getString("text");
                        Debug.log("-----serverSideAd text = " + text);
                        break;
                    case "webview":
                        url = renderJSONObject.getString("url");
                        log("WebView URL : " + requestURl);
                        JSONArray webFilesJsonArr = renderJSONObject.getJSONArray("files");
                        // The page HTML is fetched by posting the same query parameters to the
                        // webview URL.
                        String webViewHtml = Utility.sendRequest(url, Utility.buildQueryString(data), "POST");
                        configId = renderJSONObject.getString("config_id");
                        File file;
                        FileWriter fw = null;
                        BufferedWriter bw = null;

                        //DELETE OLD DIR
                        String imageDir = getLocalDir() + "/" + adLocation + "/";
                        File fl = new File(imageDir);
                        File configDir = new File(fl, configId);
                        // Canonical paths reject a config id such as "../other" that would resolve
                        // outside this location's directory.
                        if (!isWithin(fl, configDir)) {
                            log("Invalid config id " + configId);
                            return false;
                        }
                        // Every subdirectory whose name differs from configId, ignoring case, is
                        // deleted, so only the current config stays cached; plain files are kept,
                        // and listFiles gives null when the directory does not exist yet.
                        File[] files = fl.listFiles();
                        if (files != null) {
                            for (File file1 : files) {
                                if (file1.isDirectory()) {
                                    if (!configId.equalsIgnoreCase(file1.getName())) {
                                        Utility.deleteRecursive(file1);
                                    }
                                }
                            }
                        }

                        String htmlLocal = getLocalDir() + "/" + adLocation + "/" + configId + "/WebView.html";
                        file = new File(htmlLocal);
                        // An existing page is reused as is, even if the freshly fetched HTML
                        // differs.
                        if (!file.exists()) {
                            //Create parent dir if not exists
                            File fileParent = file.getParentFile();
                            if (fileParent != null) {
                                fileParent.mkdirs();
                            }

                            //Write the string to file
                            if (webViewHtml != null) {
                                try {
                                    fw = new FileWriter(file);
                                    bw = new BufferedWriter(fw);
                                    bw.write(webViewHtml);
                                    bw.close();
                                } catch (Exception e) {
                                    // The partial file is deleted so a later call does not treat a
                                    // broken page as already cached.
                                    try {
                                        file.delete();
                                        if (fw != null)
                                            fw.close();
                                        if (bw != null)
                                            bw.close();
                                        return false;
                                    } catch (Exception exc1) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                }
                            } else {
                                // With no fetched HTML and no cached copy there is nothing to
                                // show, so caching fails.
                                return false;
                            }
                        }

                        for (int j = 0; j < webFilesJsonArr.length(); j++) {
                            String webViewDownloadableFiles = webFilesJsonArr.get(j).toString();
                            // The local name is the text after the last '/', so
                            // "assets/ads/banner.png" is stored as .../configId/banner.png.
                            String fileName = webViewDownloadableFiles.substring(webViewDownloadableFiles.lastIndexOf('/') + 1);
                            String downloadFile = getLocalDir() + "/" + adLocation + "/" + configId + "/" + fileName;
                            log("File To download : " + fileName + " : " + downloadFile);
                            // An entry ending in "/.." gives the name "..", which resolves to the
                            // location directory, is not inside configDir, and fails the whole
                            // cache.
                            if (!isWithin(configDir, new File(downloadFile))) {
                                log("Invalid file name " + fileName);
                                return false;
                            }
                            // Files already present are skipped, so re-caching the same config
                            // fetches only new files.
                            if (new File(downloadFile).exists()) {
                                log("File already in memory, No need to download");
                            } else {
                                // Entries prefixed "assets/" are copied from the app's bundled
                                // assets; every other entry is treated as a URL and downloaded.
                                if (webViewDownloadableFiles.startsWith("assets/")) {
                                    boolean downloaded = Utility.copyFileFromAssets2(webViewDownloadableFiles, downloadFile);
                                    if (!downloaded) {
                                        log("Failed to copy file " + webViewDownloadableFiles);
                                        return false;
                                    }
                                } else {
                                    boolean downloaded = Utility.downloadFile(webViewDownloadableFiles, downloadFile);
                                    if (!downloaded) {
                                        log("Failed to download file " + webViewDownloadableFiles);
                                        return false;
                                    }
                                }
                            }
                        }
                        // A webview ad is complete once its files are in place
                        onCacheSuccess();
                        return true;
                }
            }
            // Reached only when no webview entry was found; url may still be null here when the
            // response had text only.
            bitmap = Utility.downloadBitmap(url);

            // The ad needs either a downloaded image or a text; having neither fails.
            if ((url == null || bitmap == null) && text == null) {
                return false;
            }

            JSONArray actionsArray = dataObj.getJSONArray("action");
            // clickUrl ends up as the URL of the last action entry whose type is "url".
            for (int i = 0; i < actionsArray.length(); i++) {
                JSONObject actionObject = actionsArray.getJSONObject(i);
                if (actionObject.getString("type").equals("url")) {
                    clickUrl = actionObject.getString("url");
                    Debug.log("----clickUrl in cacheAd = " + clickUrl);
                }
                // "action" must be present; its value is not used
                if (actionObject.getString("action") != null) {
                    actionObject.getString("action").equals("1");
                }
            }
            // Without a non-blank click URL the image or text ad is rejected.
            if (clickUrl == null || clickUrl.trim().equals("")) {
                return false;
            }

            // Beacon URLs are copied in response order for sendBeacons to fire.
            JSONArray beacons = dataObj.getJSONArray("beacon");
            beaconUrls = new String[beacons.length()];
            for (int j = 0; j < beaconUrls.length; j++) {
                beaconUrls[j] = beacons.getString(j);
            }
            onCacheSuccess();
            return true;
        } catch (Exception e) {
            Debug.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void showAd(String configuration) {
        // configuration is used as the ad location, so it must match the adLocation passed to
        // cacheAd for the page path to resolve.
        sendBeacons();
        launchWebView(configuration);
    }

    public final void log(String msg) {
        Debug.log("<SERVER_AD>" + msg);
    }

    /**
     * Canonical paths resolve ".." and symbolic links; appending the separator keeps "/a/b" from
     * accepting "/a/bc", while the base itself counts as within.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Fire-and-forget: requests run in order on a new thread, and the first exception stops the
     * remaining beacons and is only printed.
     */
    public final void sendBeacons() {
        Thread thread = new Thread() {
            public void run() {
                // fire beacons, ignore exceptions
                try {
                    for (int i = 0; i < beaconUrls.length; i++) {
                        Utility.sendRequest(beaconUrls[i], null, "POST");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    public final void launchWebView(String adLocation) {
        // ExtensionManager.context is cast to Activity here, so it must be one when the ad is
        // shown.
        Intent appExitAdIntent = new Intent(((Activity) ExtensionManager.context), ServerSideAdWebViewActivity.class);
        String htmlLocal = getLocalDir() + "/" + adLocation + "/" + configId + "/WebView.html";
        File file = new File(htmlLocal);
        // If the page is not on disk (for example configId was never set), the show state is reset
        // instead of launching the activity.
        if (!file.exists()) {
            AdManager.resetShowState();
            return;
        }
        appExitAdIntent.putExtra("url", htmlLocal);
        appExitAdIntent.putExtra("timer", 99999);
        log("launchServerSideAdActivity() : " + htmlLocal);
        ((Activity) ExtensionManager.context).startActivity(appExitAdIntent);
    }

    @Override
    public void cancelAd() {

    }

    @Override
    public boolean isReady() {
        return true;
    }
}
