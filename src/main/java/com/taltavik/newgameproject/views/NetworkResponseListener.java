package com.taltavik.newgameproject.views;

/**
 * Callback of PlatformService.postRequest/sendPostRequest: gets the response body, or null when
 * the request failed. Called on the request's background thread.
 */
public interface NetworkResponseListener {
    void onResponse(String response);
}
