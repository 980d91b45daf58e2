package com.taltavik.riextensions;

/**
 * Told once the country lookup has finished.
 */
public interface CountryListener {
    void onCountrySet();
}
