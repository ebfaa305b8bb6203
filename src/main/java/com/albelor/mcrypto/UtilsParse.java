package com.albelor.mcrypto;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

/**
 * Ties this installation to the signed-in user on the backend, and unties it at sign-out.
 */
public class UtilsParse {
    public static void associateInstallationWithUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", ParseUser.getCurrentUser());
        installation.saveInBackground();
    }

    public static void removeUserFromInstallation() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("user");
        installation.saveInBackground();
    }
}
