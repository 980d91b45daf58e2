/*
 * Decides whether the extensions may initialize, first by the user's age and then by
 * location-based data consent. runConsentCheck picks the age source (a configured "consent_age", a
 * stored or freshly asked age, or none), and applyUserAge turns an age into
 * ExtensionManager.ageConsentGranted before calling startConsentFlow. startConsentFlow either
 * settles consent from stored values and tells the caller to proceed, or looks up the country on a
 * background thread that later calls onCountrySet through the static countryListener. State is
 * shared through ExtensionManager fields and the stored "userConsent", "unknownCountry", "userAge"
 * and "userAgeConsent" strings.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class GDPR implements CountryListener {

    public static CountryListener countryListener;

    public static CountryListener getCountryListener() {
        return countryListener;
    }
    public static String countryCode;

    /**
     * A null code counts as inside the region, so consent is still asked. The input may be a
     * two-letter code or a full uppercase name: "FR" and "FRANCE" both match, "IN" does not.
     */
    public static boolean isGdprCountry(String CountryCode) {
        if (CountryCode == null)
            return true;

        DictionaryKeyValue EuropDictionary = new DictionaryKeyValue();
        EuropDictionary.put("AL", "ALBANIA");
        EuropDictionary.put("AM", "ARMENIA");
        EuropDictionary.put("AD", "ANDORRA");
        EuropDictionary.put("AT", "AUSTRIA");
        EuropDictionary.put("AZ", "AZERBAIJAN");
        EuropDictionary.put("BE", "BELGIUM");
        EuropDictionary.put("BY", "BELARUS");
        EuropDictionary.put("BA", "BOSNIA AND HERZEGOVINA");
        EuropDictionary.put("BG", "BULGARIA");
        EuropDictionary.put("CY", "CYPRUS");
        EuropDictionary.put("CZ", "CZECH REPUBLIC");
        EuropDictionary.put("DK", "DENMARK");
        EuropDictionary.put("EE", "ESTONIA");
        EuropDictionary.put("FI", "FINLAND");
        EuropDictionary.put("FR", "FRANCE");
        EuropDictionary.put("GE", "GEORGIA");
        EuropDictionary.put("GR", "GREECE");
        EuropDictionary.put("DE", "GERMANY");
        EuropDictionary.put("HR", "CROATIA");
        EuropDictionary.put("HU", "HUNGARY");
        EuropDictionary.put("IS", "ICELAND");
        EuropDictionary.put("IE", "IRELAND");
        EuropDictionary.put("IT", "ITALY");
        EuropDictionary.put("KZ", "KAZAKASTAN");
        EuropDictionary.put("LV", "LATVIA");
        EuropDictionary.put("LI", "LIECHTENSTEIN");
        EuropDictionary.put("LT", "LITHUANIA");
        EuropDictionary.put("LU", "LUXEMBOURG");
        EuropDictionary.put("MK", "MACEDONIA");
        EuropDictionary.put("MT", "MALTA");
        EuropDictionary.put("MD", "MOLDOVA");
        EuropDictionary.put("MC", "MONACO");
        EuropDictionary.put("NL", "NETHERLANDS");
        EuropDictionary.put("PL", "POLAND");
        EuropDictionary.put("PT", "PORTUGAL");
        EuropDictionary.put("RO", "ROMANIA");
        EuropDictionary.put("RU", "RUSSIAN FEDERATION");
        EuropDictionary.put("SM", "SAN MARINO");
        EuropDictionary.put("SK", "SLOVAKIA");
        EuropDictionary.put("SI", "SLOVENIA");
        EuropDictionary.put("ES", "SPAIN");
        EuropDictionary.put("SE", "SWEDEN");
        EuropDictionary.put("CH", "SWITZERLAND");
        EuropDictionary.put("TR", "TURKEY");
        EuropDictionary.put("UA", "UKRAINE");
        EuropDictionary.put("GB", "UNITED KINGDOM");
        EuropDictionary.put("RS", "SERBIA");
        EuropDictionary.put("VA", "HOLY SEE (VATICAN CITY STATE)");

        // Keys are the codes; the second check searches the values so a country name is accepted
        // as well.
        if (EuropDictionary.containsKey(CountryCode)) //If GDPR  country code
        {
            return true;
        } else {
            //Check if Country Name Exists
            if (EuropDictionary.map.containsValue(CountryCode)) {
                return true;
            }
            return false;
        }

    }


    /**
     * Returns true when the caller should initialize now, false when a background lookup has
     * started and will trigger initialization itself.
     */
    public static boolean startConsentFlow() {
        // Without age consent, data consent is forced to false and stored, and no country lookup
        // happens.
        if (!ExtensionManager.ageConsentGranted) {
            ExtensionManager.userConsent = false;
            Utility.putStoredString("userConsent", "false");
            return true;
        }

        // Assigned before the thread starts so the lookup can call back through it.
        countryListener = new GDPR();

        // "NA" for unknownCountry means no country was resolved yet, so any earlier consent answer
        // is reset to undecided and asked again.
        if (Utility.getStoredString("unknownCountry", "NA").equalsIgnoreCase("NA"))
            Utility.putStoredString("userConsent", "NA");

        // A lookup runs when consentCheckMode is 1, when the country is unknown, or when consent
        // is still "NA"; otherwise the cached answer is used.
        if (ExtensionManager.consentCheckMode == 1 || Utility.getStoredString("unknownCountry", "NA").equalsIgnoreCase("NA") || Utility.getStoredString("userConsent", "NA").equalsIgnoreCase("NA")) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        countryCode = Utility.getCountryCode();
                        ExtensionManager.setCountryCode(countryCode);

                        // A null or empty result stores "NA", so the next run looks the country up
                        // again.
                        if (countryCode == null || countryCode.isEmpty()) {
                            Utility.putStoredString("unknownCountry", "NA");
                        } else
                            Utility.putStoredString("unknownCountry", "true");
                        countryListener.onCountrySet();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the lookup throws, initialization still happens, with userConsent
                        // left as it was.
                        ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.configuration);
                    }
                }
            }
            )).start();
            return false;
        } else
            ExtensionManager.userConsent = Boolean.parseBoolean(Utility.getStoredString("userConsent", "true"));
        return true;

    }

    /**
     * Returns true only when neither "consent_age" is configured nor RequestAgeConsent is true and
     * startConsentFlow returns true; every other path leaves initialization to applyUserAge or the
     * dialog.
     */
    public static boolean runConsentCheck() {
        if (!(ExtensionManager.configuration != null && ExtensionManager.configuration.containsKey("consent_age"))) {
            if (ExtensionManager.configuration != null && ExtensionManager.configuration.containsKey("RequestAgeConsent")) {
                if (Boolean.parseBoolean(ExtensionManager.configuration.get("RequestAgeConsent").toString())) {
                    if (!AgeConsentPolicy.getInstance().hasAgeConsent())
                        showAgeDialogDelayed();
                    else {
                        // A previously stored age is reapplied without rewriting it; when only a
                        // consent result was stored, getUserAge gives 0, which counts as under 13.
                        applyUserAge(AgeConsentPolicy.getInstance().getUserAge(), false);
                    }
                    return false; //consent logic has been applied, do not proceed further.
                } else {
                    ExtensionManager.ageConsentGranted = true;
                    AgeConsentPolicy.getInstance().markAgeKnown();
                    Debug.log("AGE CONSENT WINDOW NOT TO BE SHOWN FOR THIS PARTICULAR BUILD");
                }
            } else {
                ExtensionManager.ageConsentGranted = true;
                AgeConsentPolicy.getInstance().markAgeKnown();
            }

            // try to apply consent flow now
            return startConsentFlow();
        } else {
            // A configured age replaces the dialog and is stored as if the user had chosen it.
            int age = Integer.parseInt(ExtensionManager.configuration.get("consent_age").toString());
            AgeConsentPolicy.getInstance().markAgeKnown();
            applyUserAge(age, true);
            return false; //consent logic has been applied, do not proceed further.
        }
    }

    public static void showAgeDialogDelayed() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 3000 ms pause runs off the calling thread; showDialog then posts its
                    // view work to the main thread.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AgeConsentPolicy.getInstance().showDialog(false);
            }
        })).start();
    }

    /**
     * Passes one consent value to the ad, push-message and analytics managers.
     */
    public static void applyConsent(boolean consent) {
        AdManager.setGdprConsent(consent);
        PushMessageManager.setGdprConsent(consent);
        AnalyticsManager.setGdprConsent(consent);
    }

    public static void applyUserAge(int age, boolean write) {
        // Thirteen is the threshold: age 12 refuses age consent, 13 grants it.
        if (age < 13)
            ExtensionManager.ageConsentGranted = false;
        else
            ExtensionManager.ageConsentGranted = true;

        if (write) {
            // Age 0 is not stored, so "userAge" stays "0", but the consent result still is, which
            // is enough for hasAgeConsent on the next run.
            if (age > 0)
                Utility.putStoredString("userAge", age + "");
            Utility.putStoredString("userAgeConsent", ExtensionManager.ageConsentGranted + "");
        }
        // With age refused, startConsentFlow returns true at once, so initialization runs here
        // with userConsent false.
        if (startConsentFlow())
            ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.configuration);
    }

    @Override
    public void onCountrySet() {
        Utility.logAndRunOnMainThread("RI_onCountrySet", new Runnable() {
            @Override
            public void run() {
                // A resolved country outside the list gets consent granted and stored without
                // asking; an empty or listed country shows the permission page instead.
                if (countryCode != null && !countryCode.isEmpty() && !isGdprCountry(countryCode)) {
                    Debug.log("Country was not null or country is India");
                    ExtensionManager.userConsent = true;
                    Utility.putStoredString("userConsent", "true");
                    ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.configuration);
                } else {
                    PermissionManager.showPermissionDialog("https://consent.example/PrivacyPolicyGDPR/permission.php", false);
                }
            }
        });

    }
}
