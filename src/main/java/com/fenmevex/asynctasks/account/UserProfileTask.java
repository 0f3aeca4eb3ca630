/*
 * Fetches the user profile in the background and, after the base class status handling, passes a
 * successful response to DashBoard.userProfilePostExecution. Only 200 and 201 responses reach the
 * dashboard.
 */
package com.fenmevex.asynctasks.account;

import android.app.Activity;

import com.fenmevex.activities.DashBoard;
import com.fenmevex.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.apis.account.UserProfile;
import com.fenmevex.sdk.apis.account.response.UserProfileResponse;

public class UserProfileTask extends CommonAsyncTask<UserProfile, Void, UserProfileResponse> {

    public UserProfileTask(Activity activity) {
        super(activity);
        setLogMsg("User Profile");
    }

    @Override
    protected UserProfileResponse doInBackground(UserProfile[] params) {
        // Only the first UserProfile argument is sent, and its Response is cast to
        // UserProfileResponse.
        return (UserProfileResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(UserProfileResponse response) {
        super.onPostExecute(response);
        // The activity must be a DashBoard for this branch; it runs only when the status was 200
        // or 201.
        if (isProcessWillContinue) {
            ((DashBoard)activity).userProfilePostExecution(response);
        }
    }
}
