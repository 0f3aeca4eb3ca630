package com.fenmevex.asynctasks.global;

import android.app.Activity;

import com.fenmevex.activities.DrawerCommon;
import com.fenmevex.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;

/**
 * AsyncTask that wraps the UnregisterPush notification API, sends it and
 * finally revokes the access token through the drawer manager if the activity is a DrawerCommon.
 */
public class UnregisterPushNotificationTask extends CommonAsyncTask<UnregisterPush, Void, Response>
{

    /**
     * Kept here so onPostExecute can test the activity's type without relying on the base class
     * field.
     */
    public final Activity taskActivity;

    /**
     * Constructs an AsyncTask to be able to perform an Unregister the device for push notifications operation.
     *
     * @param activity Current activity that executes this UnregisterPushNotificationTask class
     */
    public UnregisterPushNotificationTask(Activity activity)
    {
        super(activity);
        taskActivity = activity;
        setLogMsg("Unregister Push Notification");
    }

    @Override
    protected Response doInBackground(UnregisterPush... params)
    {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result)
    {
        super.onPostExecute(result);

        // For any other activity the token is not revoked here, so the caller must do that itself.
        if (taskActivity instanceof DrawerCommon)
        {
            // Revocation starts only after the unregister call has finished, whatever its result.
            ((DrawerCommon) taskActivity).getDrawerManager().revokeToken();
        }
    }
}
