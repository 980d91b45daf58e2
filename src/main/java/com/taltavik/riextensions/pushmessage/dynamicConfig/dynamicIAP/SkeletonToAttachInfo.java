package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONObject;

/**
 * A skeleton drawn on the bone placementBone of a product's skeleton; its files are under the
 * product's asset folder (assetId).
 */
public class SkeletonToAttachInfo {

    public String assetId;
    public String placementBone;
    public JSONObject json;

    public SkeletonToAttachInfo(String assetId, String placementBone, JSONObject json) {
        this.assetId = assetId;
        this.placementBone = placementBone;
        this.json = json;
    }
}
