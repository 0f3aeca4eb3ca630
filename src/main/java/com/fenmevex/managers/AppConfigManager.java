/*
 * Lazily created singleton that holds the app restrictions returned by RestrictionsManager. init
 * must run before updateAppConfigurations, because until then appRestrictions is null and the
 * update saves nothing. The update copies the "gosign_mdm_serverurl" restriction into
 * GoSignPreferences only when that key exists.
 */
package com.fenmevex.managers;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.utils.Logger;

public class AppConfigManager
{

    private Bundle appRestrictions;
    private static AppConfigManager instance;

    public static AppConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public void init(Activity activity)
    {
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
        // The result is kept for later calls to updateAppConfigurations, which read this field
        // instead of querying the service again.
        appRestrictions = restrictionsManager.getApplicationRestrictions();

        if (appRestrictions != null)
        {
            for (String key : appRestrictions.keySet())
            {
                Object value = appRestrictions.get(key);
                // Each entry is logged as key, value and value class. A string restriction named
                // "a" with value "b" logs "a b (java.lang.String)".
                String keyValue= String.format("%s %s (%s)", key, value.toString(), value.getClass().getName());
                Logger.logDebug(activity, keyValue);
            }
        }
    }

    public void updateAppConfigurations()
    {

        if (appRestrictions != null && appRestrictions.containsKey("gosign_mdm_serverurl"))
        {
            GoSignPreferences.saveUrl(appRestrictions.getString("gosign_mdm_serverurl"));
        }
    }
}
