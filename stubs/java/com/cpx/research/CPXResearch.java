package com.cpx.research;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the CPX Research survey wall SDK, an ad service that is not rebuilt here: it keeps
 * the app id and user id it is set up with, and its wall is a plain dialog that names them.
 */
public class CPXResearch {
    private final String appId;
    private final String userId;

    private CPXResearch(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public static CPXResearch init(String appId, String userId) {
        return new CPXResearch(appId, userId);
    }

    public String getUserId() {
        return userId;
    }

    public void openSurveyWall(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("CPX surveys")
                .setMessage("Survey wall stand-in (app " + appId + ", user " + userId + "): no surveys here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
