/*
 * Waits on its own thread until the download marker for a spot in the AdManager cache is replaced,
 * then shows the ad, or resets the show state if the download left no entry.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public final class AdShowAfterDownload extends Thread {
    public String spot;

    @Override
    public void run() {
        try {
            if (AdManager.getAdCache().get(this.spot) instanceof String) {
                Debug.log("Admanager:" + this.spot + ": (waiting for download to finish)");
            }
            // Polls once a second with no upper bound; the loop ends when downloadAd stores the Ad
            // or removes the marker.
            while (AdManager.getAdCache().get(this.spot) != null && AdManager.getAdCache().get(this.spot) instanceof String) {
                Utility.sleepMillis(1000);
            }
            // A failed download leaves no entry: nothing is shown, and the show state is reset.
            if (AdManager.getAdCache().get(this.spot) == null) {
                AdManager.resetShowState();
                return;
            }
            AdManager.showAdNow(this.spot);
        } catch (Exception e) {
            // On failure the game still hears a close, provided a listener is set.
            if (AdManager.getEventsListener() != null) {
                AdManager.closeAd();
            }
            Debug.logException("AdManager->showAd->thread:" + this.spot, e);
            Utility.logError("AdManager->showAd->thread:" + this.spot, e);
        }
    }
}
