// Stand-in for the Chartboost SDK's Chartboost: keeps the personal-data consent it is given.
package com.chartboost.sdk;

import android.content.Context;

public final class Chartboost {
    private static CBPIDataUseConsent piDataUseConsent;

    private Chartboost() {
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        piDataUseConsent = consent;
    }

    public enum CBPIDataUseConsent {
        NO_BEHAVIORAL,
        YES_BEHAVIORAL
    }
}
