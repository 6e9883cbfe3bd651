/*
 * Holds one app release's id, size and version values, read from a JSON object. It is Serializable
 * so that it can travel in a Message bundle.
 */
package com.jallalin.upgrade;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

final class AppInfo implements Serializable {

    private final String appId;

    private final long size;

    private final int versionCode;

    private final String versionName;

    /**
     * Each get call throws JSONException when its key is missing.
     */
    AppInfo(JSONObject appObject) throws JSONException {
        appId = appObject.getString("id");
        size = appObject.getLong("size");
        versionCode = appObject.getInt("version_code");
        versionName = appObject.getString("version_name");
    }


    final long getSize() {
        return size;
    }

    final int getVersionCode() {
        return versionCode;
    }

    final String getAppId() {
        return appId;
    }

}
