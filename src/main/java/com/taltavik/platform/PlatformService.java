package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.debug.ToastMessage;
import com.taltavik.newgameproject.views.NetworkResponseListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Static platform facade: the String-to-int id registry (one body, many caller names), random
 * numbers, time, dialogs and toasts, platform queries and the bridge to the PlatformUtilities
 * that each platform start hands to GameGDX.
 * <p>
 * Ids are the String hash of the name, so the same name gets the same id in every run and on
 * every thread; the registry keeps the reverse direction for idToString.
 */
public class PlatformService {

    /** resultCode GameGDX.onActivityResult drops: the dialog was dismissed without a choice. */
    public static final int DIALOG_CANCELLED = -111;

    public static final Random random = new Random();
    public static final HashMap<Integer, String> idNames = new HashMap<Integer, String>();
    public static final HashMap<String, Integer> nameIds = new HashMap<String, Integer>();
    public static int uniqueIdCounter;
    public static String lastLifecycleEvent = "";

    // ---------------------------------------------------------------- id registry

    /**
     * Id of a name; the same name always yields the same id. Null yields -1.
     */
    public static int stringToId(String name) {
        if (name == null) {
            return -1;
        }
        synchronized (nameIds) {
            Integer id = nameIds.get(name);
            if (id != null) {
                return id;
            }
            int hash = name.hashCode();
            String other = idNames.get(hash);
            if (other != null && !other.equals(name)) {
                Debug.logWarning("PlatformService: id collision between " + other + " and " + name);
            }
            nameIds.put(name, hash);
            idNames.put(hash, name);
            return hash;
        }
    }

    public static int getStringId(String name) { return stringToId(name); }

    public static int getAnimationId(String name) { return stringToId(name); }

    public static int getAnimationID(String name) { return stringToId(name); }

    public static int getKey(String name) { return stringToId(name); }

    public static int getId(String name) { return stringToId(name); }

    public static int stringToID(String name) { return stringToId(name); }

    public static int convertStringToInt(String name) { return stringToId(name); }

    public static int getHash(String name) { return stringToId(name); }

    public static int getHashId(String name) { return stringToId(name); }

    public static int createId(String name) { return stringToId(name); }

    public static int getResourceId(String name) { return stringToId(name); }

    public static int lookupId(String name) { return stringToId(name); }

    public static int getUniqueId(String name) { return stringToId(name); }

    /**
     * Name registered for an id, or null when no name produced it.
     */
    public static String idToString(int id) {
        synchronized (nameIds) {
            return idNames.get(id);
        }
    }

    public static String getStringFromId(int id) { return idToString(id); }

    public static String getStringFromHash(int id) { return idToString(id); }

    public static String getKeyString(int id) { return idToString(id); }

    public static String getAnimName(int id) { return idToString(id); }

    public static String getAnimationName(int id) { return idToString(id); }

    /**
     * A decimal text stands for itself; any other text is a name and goes through the registry.
     */
    public static int parseInt(String text) {
        String trimmed = text.trim();
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException e) {
            return stringToId(trimmed);
        }
    }

    /**
     * A new id on every call (process-wide counter).
     */
    public static synchronized int getUniqueId() {
        return ++uniqueIdCounter;
    }

    /**
     * A random UUID as 32 hex characters; the seed only feeds the fallback.
     */
    public static String createUniqueId(String seed) {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            return Integer.toHexString(("" + seed + System.nanoTime()).hashCode()) + Long.toHexString(random.nextLong());
        }
    }

    // ---------------------------------------------------------------- random numbers

    /**
     * Random int in [0, bound); 0 when bound is not positive.
     */
    public static int randomInt(int bound) {
        if (bound <= 0) {
            return 0;
        }
        return random.nextInt(bound);
    }

    /**
     * Random int in [min, max) (max excluded, as the "max + 1" callers expect); min when the
     * range is empty.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min);
    }

    /**
     * Random non-negative int.
     */
    public static int randomInt() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Random float in [min, max).
     */
    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static float randomFloat(float max) { return randomFloat(0, max); }

    public static int random(int bound) { return randomInt(bound); }

    public static int random(int min, int max) { return randomInt(min, max); }

    public static float random(float min, float max) { return randomFloat(min, max); }

    public static int getRandom(int bound) { return randomInt(bound); }

    public static int getRandomInt(int bound) { return randomInt(bound); }

    public static int getRandomInt(int min, int max) { return randomInt(min, max); }

    public static int getRandomInRange(int min, int max) { return randomInt(min, max); }

    public static int getRandomRange(int min, int max) { return randomInt(min, max); }

    public static int getRandomNumber(int min, int max) { return randomInt(min, max); }

    public static int randomInRange(int min, int max) { return randomInt(min, max); }

    public static int randomIntInRange(int min, int max) { return randomInt(min, max); }

    public static int randomBetween(int min, int max) { return randomInt(min, max); }

    public static int randomRange(int min, int max) { return randomInt(min, max); }

    public static int randomBelow(int bound) { return randomInt(bound); }

    public static float getRandomFloat(float min, float max) { return randomFloat(min, max); }

    public static float randomFloatInRange(float min, float max) { return randomFloat(min, max); }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * Whether the rate prompt shows this launch: pattern "even", "odd" or "any" against the
     * stored launch count (see GameGDX.shouldShowRateApp).
     */
    public static boolean rollChance(String pattern) {
        return GameGDX.instance != null && GameGDX.instance.shouldShowRateApp(pattern);
    }

    // ---------------------------------------------------------------- time

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() { return currentTimeMillis(); }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- platform queries

    public static PlatformUtilities getPlatform() {
        return GameGDX.instance == null ? null : GameGDX.instance.platform;
    }

    public static boolean isDesktop() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isDesktopPlatform() { return isDesktop(); }

    public static boolean isMobile() {
        return Gdx.app != null && (Gdx.app.getType() == Application.ApplicationType.Android
                || Gdx.app.getType() == Application.ApplicationType.iOS);
    }

    public static boolean isMobilePlatform() { return isMobile(); }

    /**
     * The desktop build carries no ad network, so rewards are granted without an ad there.
     */
    public static boolean isAdFreePlatform() {
        return isDesktop();
    }

    public static boolean isLowMemoryDevice() {
        return LowEndDeviceConfigManager.isLowEndDevice;
    }

    /** What the platform answers: on Android whether the device is a test-lab device, else false. */
    public static boolean isTestEnvironment() {
        return getPlatform() != null && getPlatform().isTestEnvironment();
    }

    /**
     * GL_MAX_TEXTURE_SIZE of the current context; 2048 when no GL context is available.
     */
    public static int getMaxTextureSize() {
        try {
            if (Gdx.gl == null) {
                return 2048;
            }
            IntBuffer buffer = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
            int size = buffer.get(0);
            return size > 0 ? size : 2048;
        } catch (Throwable t) {
            return 2048;
        }
    }

    // ---------------------------------------------------------------- life cycle

    /**
     * Called when the game manager starts: seeds the random source.
     */
    public static void init() {
        random.setSeed(System.nanoTime());
        Debug.print("PlatformService initialized on " + (Gdx.app == null ? "no app" : Gdx.app.getType().toString()));
    }

    public static void initialize() { init(); }

    public static void onSplashStarted() { recordLifecycleEvent("SplashStarted"); }

    public static void onViewInitialized() { recordLifecycleEvent("ViewInitialized"); }

    public static void prepareGameplay() { recordLifecycleEvent("GameplayStarted"); }

    public static void onLevelEnd() { recordLifecycleEvent("LevelEnd"); }

    public static void recordLifecycleEvent(String name) {
        lastLifecycleEvent = name;
        Debug.print("PlatformService: " + name);
    }

    public static void exitApp() {
        if (GameGDX.instance != null) {
            GameGDX.instance.exitApp();
        } else if (Gdx.app != null) {
            Gdx.app.exit();
        }
    }

    public static void exitApplication() { exitApp(); }

    // ---------------------------------------------------------------- loading

    public static void startLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * Ends the loading thread's loop; a later start creates a new thread.
     */
    public static void stopLoadingThread() {
        GameGDX.instance.running = false;
        GameGDX.instance.loadingThread = null;
    }

    /**
     * (Re)creates the runtime atlases; waits for the render thread when called from another one.
     */
    public static void createAtlas() {
        Bitmap.reinitAtlases();
    }

    /**
     * Registers a resource name so its id is known before the first lookup by id.
     */
    public static void loadResource(String path) {
        if (path != null) {
            stringToId(path);
        }
    }

    public static void showLoadingIndicator(int x, int y) {
        PlatformUtilities platform = getPlatform();
        if (platform != null) {
            platform.showProgressSpinner(x, y);
        }
    }

    public static void hideLoadingIndicator() {
        PlatformUtilities platform = getPlatform();
        if (platform != null) {
            platform.hideProgressSpinner();
        }
    }

    // ---------------------------------------------------------------- reporting

    public static void reportException(String message, Throwable throwable) {
        Debug.logException(message, throwable);
        PlatformUtilities platform = getPlatform();
        if (platform != null) {
            platform.logException(message, throwable);
        }
    }

    /**
     * A gameplay metric (start and end value of one custom event) to analytics.
     */
    public static void logMetric(float start, float end, int eventId) {
        com.taltavik.riextensions.utilities.DictionaryKeyValue params = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
        params.put("eventId", "" + eventId);
        params.put("start", "" + start);
        params.put("end", "" + end);
        AnalyticsManager.logEvent("metric_" + eventId, params, false);
    }

    public static void vibrate(int millis) {
        if (Gdx.input != null) {
            Gdx.input.vibrate(millis);
        }
    }

    // ---------------------------------------------------------------- network

    /**
     * Blocking POST of the form parameters; the response body, or null on failure.
     */
    public static String sendRequest(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            if (params != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
            if (connection.getResponseCode() >= 400) {
                Debug.log("sendRequest " + url + " answered " + connection.getResponseCode());
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            Debug.log("sendRequest " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POST on a background thread; the listener gets the body, or null on failure, on that thread.
     */
    public static void postRequest(final String url, final String params, final NetworkResponseListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String response = sendRequest(url, params);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, "PostRequest");
        thread.setDaemon(true);
        thread.start();
    }

    public static void sendPostRequest(String url, String params, NetworkResponseListener listener) {
        postRequest(url, params, listener);
    }

    // ---------------------------------------------------------------- dialogs and messages

    /**
     * Shows a dialog with one button per option. The index of the chosen option comes back
     * through GameGDX.onActivityResult(id, index, params) on the render thread. flags[i] marks
     * the option that is pre-selected. While the game shows a view, the dialog is drawn in the
     * game (DialogBoxView, the newest first in GameView.getDialogBoxes()); before that it is a
     * platform dialog.
     */
    public static void showDialog(int id, String title, String message, String[] options, String[] params, boolean[] flags) {
        if (options == null || options.length == 0) {
            options = new String[]{"OK"};
        }
        Debug.print("Dialog " + id + ": " + title + " - " + message);
        if (com.taltavik.gamemanager.GameManager.currentCanvas != null) {
            showInGameDialog(id, title, message, options, params);
        } else if (isDesktop()) {
            DesktopDialogs.show(id, title, message, options, params, flags);
        } else if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android) {
            AndroidDialogs.show(id, title, message, options, params, flags);
        }
    }

    /** Adds the in-game dialog on the render thread (at once when called there). */
    public static void showInGameDialog(final int id, final String title, final String message, final String[] options, final String[] params) {
        if (Thread.currentThread().getId() == GameGDX.mainThreadId || Gdx.app == null) {
            com.taltavik.gamemanager.customGuiOBjects.DialogBoxView.show(id, title, message, options, params);
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    com.taltavik.gamemanager.customGuiOBjects.DialogBoxView.show(id, title, message, options, params);
                }
            });
        }
    }

    /** A message box with one OK button (answer: selection 0 of the id). */
    public static void showDialog(int id, String title, String message) {
        showMessage(id, title, message);
    }

    public static void showDialog(int id, String title, String message, String[] options) {
        showDialog(id, title, message, options, null, null);
    }

    public static void showDialogBox(int id, String title, String message, String[] options, String[] params) {
        showDialog(id, title, message, options, params, null);
    }

    /**
     * A message with an OK button; the OK comes back as selection 0 of the id.
     */
    public static void showMessage(int id, String title, String message) {
        showDialog(id, title, message, new String[]{"OK"}, null, null);
    }

    /**
     * A message with an OK button and no answer to the game.
     */
    public static void showMessage(String title, String message) {
        showMessage(DIALOG_CANCELLED, title, message);
    }

    /**
     * A short notice that needs no answer: an Android toast, or a fading text on the desktop.
     */
    public static void showToast(String title, String message) {
        String text = (title == null || title.length() == 0) ? message : title + ": " + message;
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android) {
            com.taltavik.riextensions.utilities.Utility.showToast(text, 2000);
        } else {
            Debug.addToast(new ToastMessage(text, 3000));
        }
    }

    /**
     * Hands a dialog answer to the game on the render thread.
     */
    public static void deliverSelection(final int id, final int selection, final String[] params) {
        if (id == DIALOG_CANCELLED || GameGDX.instance == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                GameGDX.instance.onActivityResult(id, selection, params == null ? new String[]{""} : params);
            }
        };
        if (Gdx.app != null) {
            Gdx.app.postRunnable(deliver);
        } else {
            deliver.run();
        }
    }

    /**
     * Swing dialogs of the desktop start; loaded only there.
     */
    public static class DesktopDialogs {
        public static void show(final int id, final String title, final String message, final String[] options, final String[] params, final boolean[] flags) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String initial = options[0];
                        if (flags != null) {
                            for (int i = 0; i < flags.length && i < options.length; i++) {
                                if (flags[i]) {
                                    initial = options[i];
                                    break;
                                }
                            }
                        }
                        int choice = javax.swing.JOptionPane.showOptionDialog(null, message, title,
                                javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE,
                                null, options, initial);
                        if (choice >= 0) {
                            deliverSelection(id, choice, params);
                        } else {
                            deliverSelection(id, DIALOG_CANCELLED, params);
                        }
                    } catch (Throwable t) {
                        Debug.log("Dialog not shown (" + t + "): " + title + " - " + message);
                    }
                }
            }, "Dialog" + id);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * AlertDialogs of the Android start; loaded only there.
     */
    public static class AndroidDialogs {
        public static void show(final int id, final String title, final String message, final String[] options, final String[] params, final boolean[] flags) {
            final android.app.Activity activity = (android.app.Activity) com.taltavik.riextensions.ExtensionManager.activity;
            if (activity == null) {
                Debug.log("Dialog not shown (no activity): " + title + " - " + message);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setCancelable(true);
                    builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(android.content.DialogInterface dialog) {
                            deliverSelection(id, DIALOG_CANCELLED, params);
                        }
                    });
                    if (options.length <= 3) {
                        builder.setMessage(message);
                        for (int i = 0; i < options.length; i++) {
                            final int index = i;
                            android.content.DialogInterface.OnClickListener click = new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    deliverSelection(id, index, params);
                                }
                            };
                            if (i == 0) {
                                builder.setPositiveButton(options[i], click);
                            } else if (i == 1) {
                                builder.setNegativeButton(options[i], click);
                            } else {
                                builder.setNeutralButton(options[i], click);
                            }
                        }
                    } else {
                        builder.setItems(options, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                deliverSelection(id, which, params);
                            }
                        });
                    }
                    builder.show();
                }
            });
        }
    }
}
