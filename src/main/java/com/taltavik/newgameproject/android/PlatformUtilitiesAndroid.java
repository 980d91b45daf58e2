/*
 * Android side of the game's platform services, working through the hosting Activity stored in the
 * static context. Work that touches views or dialogs is posted to the UI thread, because Android
 * views and dialogs must be handled there. initAudio loads audio durations from a CSV asset in
 * release mode, and getSoundLength then looks them up; in debug mode it reads each asset's
 * metadata instead. Text input goes from showInputDialog to InputDialogTask to
 * InputDialogOkListener, which fills inputText and inputReceived and forwards the answer to the
 * game. requestRedraw throttles invalidation of the view given to setView.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.math.Vector3;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static so the nested static dialog classes and the posted runnables can reach it. The
     * constructor assigns it, and several methods cast it to Activity or AndroidLauncher, so it
     * must be the launcher Activity.
     */
    public static Context context = null;
    /**
     * Set to true only by the OK button of the input dialog. showInputDialog resets inputText to
     * null but leaves this flag unchanged.
     */
    public boolean inputReceived = false;
    public String inputText = "";
    /**
     * Maps normalised asset paths with forward slashes to the integer from the second column of
     * audioDurationMapping.csv; filled only outside debug mode.
     */
    public DictionaryKeyValue<String, Integer> audioDurations= new DictionaryKeyValue<String, Integer>();
    public View view;
    /**
     * Counts requestRedraw calls and cycles 0, 1, 0, so only every second call invalidates the
     * view.
     */
    public int frameCount=0;

    /**
     * The context is cast to Activity here, so passing a non-Activity context throws immediately.
     */
    public PlatformUtilitiesAndroid(Context context) {
        super();
        Object value = Vector3.X;
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    public static View getView(PlatformUtilitiesAndroid platformUtilities){
        return platformUtilities.view;
    }
    @Override
    public void initAudio(){
        // The duration map is loaded before the launcher's extensions are set up, and the shared
        // GameGDX.initStep counter advances only after both have finished.
        loadAudioDurationMapping(context);
        ((AndroidLauncher) context).initExtensions();
        GameGDX.initStep++;
    }
    @Override
    public void onPause() {
    }

    @Override
    public void rateApp() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.openUrl("market://details?id=" + PlatformUtilitiesAndroid.context.getApplicationContext().getPackageName());
            }
        });
    }

    @Override
    public float getTotalMemoryGb() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Converts bytes to GiB; for example, 4294967296 bytes / 1024 / 1024 / 1024 gives 4.0.
        return custom(memoryInfo.totalMem);
    }

    public float custom(long bytes) {
        return bytes / 1024.0F / 1024.0F / 1024.0F;
    }

    @Override
    public void hideProgressSpinner() {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            public void run() {
                // Hides the spinner and then detaches it from the launcher layout, so that
                // showProgressSpinner's getParent() == null check adds it again next time.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) context).layout.removeView(AndroidLauncher.progressBar);
            }
        });
    }

    @Override
    public String getVersionCode() {
        // Stays -1 if the package lookup throws, so callers then receive the string "-1".
        int version = -1;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return version + "";
    }

    @Override
    public Object runExternalProcess(String command) {
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void setView(Object view) {
        this.view = (View) view;
    }

    @Override
    public void sendInputToProcess(Object process, String input) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public String getAppName() {
        int stringResourceId = context.getApplicationInfo().labelRes;
        return context.getString(stringResourceId);
    }

    @Override
    public boolean collectBundlePngs(String bundleName, ArrayList<FileHandle> pngFiles, boolean forStartUp) {
        // An extracted copy of the bundle in local storage takes priority over the packaged
        // internal assets. The result is false on both paths.
        if (Gdx.files.local("assets_bundles_extracted/" + bundleName).exists())
        {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + bundleName), pngFiles);
        }
        else
        {
            collectPngFiles(Gdx.files.internal(bundleName), pngFiles);
        }
        return false;
    }

    @Override
    public void showInputDialog(int id, String title) {
        // Null means no answer yet. The dialog itself has to be built on the UI thread.
        inputText = null;
        ((Activity) context).runOnUiThread(new InputDialogTask(this, title, id));
    }


    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** Firebase Test Lab sets the system setting "firebase.test.lab" to "true" on its devices. */
    @Override
    public boolean isTestEnvironment() {
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    @Override
    public void logException(String message, Throwable throwable) {
        // Crash-reporting failures are printed and swallowed, so logging an exception never throws
        // back into the caller.
        try {

            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(throwable);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestRedraw() {
        // Throttles invalidation to every second call: the first call sets frameCount to 1 and
        // nothing happens; the second call reaches 2, resets it to 0 and invalidates.
        frameCount++;
        if(frameCount==2) {
            frameCount=0;
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the view last passed to setView.
                    getView(PlatformUtilitiesAndroid.this).invalidate();
                }
            });
        }
    }

    @Override
    public void sendFeedbackEmail() {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The subject combines the app name and version code, for example "Game v42 Android
        // Feedback", and the recipient list holds one fixed support address.
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName() + " v" + getVersionCode() + " Android Feedback");
        context.startActivity(intent);
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void showProgressSpinner(final int x, final int y) {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repositions and shows the spinner only when it is not already on screen.
                if (!AndroidLauncher.progressBar.isShown()) {
                    try {
                        // Scales game-view coordinates to screen pixels and then centres the
                        // spinner on that point. For example, x = 400 with viewWidth 800 on a
                        // 1600-pixel screen gives 800, minus half of a 48-pixel spinner, so 776.
                        ProgressSpiner.layoutParams.leftMargin = x * Utility.getScreenWidth() / GameManager.viewWidth - AndroidLauncher.progressBar.getWidth() / 2;
                        ProgressSpiner.layoutParams.topMargin = y * Utility.getScreenHeight() / GameManager.viewHeight - AndroidLauncher.progressBar.getHeight() / 2;

                        AndroidLauncher.progressBar.setVisibility(View.VISIBLE);

                        // The spinner is added only while detached; hideProgressSpinner removes it
                        // from the layout.
                        if (AndroidLauncher.progressBar.getParent() == null) {
                            ((AndroidLauncher) context).layout.addView(AndroidLauncher.progressBar, ProgressSpiner.layoutParams);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getSoundLength(String sfxsMP3Name) {
        try {
            // Release mode reads the preloaded map; debug mode measures the asset directly.
            if(!com.taltavik.debug.Debug.debugMode) {
                // Normalises the key to match the CSV entries; for example, "/sfx/shot.ogg/"
                // becomes "sfx/shot.ogg".
                sfxsMP3Name = sfxsMP3Name.replace('\\', '/');
                if (sfxsMP3Name.startsWith("/")) {
                    sfxsMP3Name = sfxsMP3Name.substring(1);
                }
                if (sfxsMP3Name.endsWith("/")) {
                    sfxsMP3Name = sfxsMP3Name.substring(0, sfxsMP3Name.length() - 1);
                }
                // Unboxing a missing entry would throw, which the catch below turns into -1.
                return this.audioDurations.get(sfxsMP3Name);
            }
            else {
                String filePath;
                if (sfxsMP3Name.startsWith("/")) {
                    sfxsMP3Name = sfxsMP3Name.substring(1);
                }
                // A name with no dot gets ".ogg" appended, so "sfx/shot" becomes "sfx/shot.ogg".
                // This branch does not strip a trailing slash.
                if (!sfxsMP3Name.contains(".")) sfxsMP3Name = sfxsMP3Name + ".ogg";
                filePath = sfxsMP3Name.replace("\\", "/");
                Debug.log("Loading sound length: " + filePath);
                // openFd works only for assets stored uncompressed in the package.
                AssetFileDescriptor descriptor = context.getAssets().openFd(filePath);
                try {
                    // The asset lives inside the package file at this offset, and end holds its
                    // length, so the retriever reads only this asset's bytes.
                    long start = descriptor.getStartOffset();
                    long end = descriptor.getLength();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(descriptor.getFileDescriptor(), start, end);
                        // The duration metadata is a string of milliseconds.
                        return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } finally {
                        // The nested finally blocks release the retriever and then close the
                        // descriptor, even when a value is returned.
                        mmr.release();
                    }
                } finally {
                    descriptor.close();
                }
            }
        } catch(Exception e) {

            // Any failure, such as a lookup that fails, a missing asset or unparsable metadata, is
            // reported as -1.
            return -1;
        }
    }

    /**
     * Walks the tree depth-first and appends matching files to output. The extension test is a
     * substring match, not an exact one.
     */
    public void collectPngFiles(FileHandle input, ArrayList<FileHandle> output) {
        for (FileHandle fileHandle : input.list()) {
            if (fileHandle.isDirectory()) {
                collectPngFiles(fileHandle, output);
            } else {
                if (fileHandle.extension().contains("png")) {
                    output.add(fileHandle);
                }
            }
        }
    }
    public final void loadAudioDurationMapping(Context context) {
        // In debug mode the map stays empty, because getSoundLength reads the files directly.
        if(!com.taltavik.debug.Debug.debugMode) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));
                try {

                // do reading, usually loop until end of file reading
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    // Blank or whitespace-only lines are skipped.
                    if (mLine.trim().equals("")) {
                        continue;
                    }
                    // Each line is "path;integer", and extra columns are ignored. A malformed line
                    // throws; the catch below then stops loading, but the entries read before it
                    // are kept.
                    String[] details = mLine.split(";");
                    this.audioDurations.put(details[0], Integer.parseInt(details[1]));
                }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The UI-thread task of showInputDialog: an AlertDialog with the title and one text field. OK
     * hands the text to InputDialogOkListener, which forwards it to the game under the dialog id;
     * Cancel closes the dialog without an answer.
     */
    public static class InputDialogTask implements Runnable {
        public final PlatformUtilitiesAndroid platform;
        public final String title;
        public final int id;

        public InputDialogTask(PlatformUtilitiesAndroid outer, String title, int id) {
            this.platform = outer;
            this.title = title;
            this.id = id;
        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlatformUtilitiesAndroid.context);
            builder.setTitle(title);
            EditText input = new EditText(PlatformUtilitiesAndroid.context);
            builder.setView(input);
            builder.setPositiveButton("OK", new InputDialogOkListener(this, input));
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel forwards nothing, so inputText stays null and inputReceived keeps its
                    // previous value.
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Runs on the UI thread when OK is pressed, and hands the typed text back to the platform
     * object and the game.
     */
    public static class InputDialogOkListener implements DialogInterface.OnClickListener {
        public final InputDialogTask task;
        public final EditText input;

        public InputDialogOkListener(InputDialogTask outer, EditText editText) {
            this.task = outer;
            this.input = editText;
        }

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialogInterface, int i) {
            // The text is stored before the flag is set, so a reader that sees inputReceived also
            // sees the text.
            this.task.platform.inputText = this.input.getText().toString();
            this.task.platform.inputReceived = true;
            String str = this.task.platform.inputText;
            // Whitespace-only text is forwarded as null; any other text is forwarded unchanged
            // under the dialog id.
            if (str == null || !str.trim().equals("")) {
                GameGDX.instance.forwardEvent(this.task.id, this.task.platform.inputText);
            } else {
                GameGDX.instance.forwardEvent(this.task.id, null);
            }
        }
    }
}
