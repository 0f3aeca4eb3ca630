package com.fenmevex.sdk.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;

import java.net.HttpURLConnection;

/**
 * A utility class for asynchronous operations with progress dialogs and error handling.
 * <p>
 * This abstract class provides a template for executing background tasks and managing
 * UI feedback during long-running operations. It handles showing and dismissing progress
 * dialogs and provides error handling for HTTP response codes.
 * </p>
 *
 * @param <Params>   the type of the parameters sent to the task
 * @param <Progress> the type of the progress units published during the background computation
 * @param <Result>   the type of the result of the background computation
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The activity context in which this task is running
     */
    protected Activity activity;

    /**
     * Whether to show a progress dialog during execution
     */
    protected boolean isDialogWillShow;

    /**
     * Whether to show response dialog for errors
     */
    protected boolean isResponseDialogWillShow;

    /**
     * Progress dialog to show during execution
     */
    protected ProgressDialog dialog;

    /**
     * Flag indicating whether processing can continue after execution
     */
    protected boolean isProcessWillContinue;

    /**
     * Log message prefix for debugging
     */
    private String logMsg = "";

    /**
     * Constructs a new CommonAsyncTask with default settings.
     * Creates a task with progress dialog enabled and continued processing.
     *
     * @param activity the activity context
     */
    public CommonAsyncTask(Activity activity) {
        // Everything defaults to on, so a subclass has to opt out of the loader or error dialogs.
        this.activity = activity;
        this.isDialogWillShow = true;
        this.isProcessWillContinue = true;
        this.isResponseDialogWillShow = true;
    }

    /**
     * Gets the log message for debugging.
     *
     * @return the log message string
     */
    public String getLogMsg() {
        return logMsg;
    }

    /**
     * Sets the log message for debugging.
     *
     * @param logMsg the log message string
     */
    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * Sets whether to show a progress dialog during execution.
     *
     * @param dialogWillShow true to show progress dialog, false otherwise
     */
    public void setDialogWillShow(boolean dialogWillShow) {
        this.isDialogWillShow = dialogWillShow;
    }

    /**
     * Sets whether to show response dialogs for errors.
     *
     * @param responseDialogWillShow true to show response dialogs, false otherwise
     */
    public void setResponseDialogWillShow(boolean responseDialogWillShow) {
        this.isResponseDialogWillShow = responseDialogWillShow;
    }

    /**
     * Called before the task starts execution. Shows a progress dialog if enabled.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Logging happens before the null check below, so it runs even when activity is null.
        Logger.logDebug(activity, logMsg + " Call Started");

        // Show progress dialog if enabled and activity is valid
        if (activity != null && isDialogWillShow) {
            // The dialog is kept so it can be dismissed later; it stays null when no dialog is
            // shown.
            dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
        }
    }

    /**
     * Called after the task completes execution. Dismisses the progress dialog
     * and handles error codes from the response.
     *
     * @param result the result of the background computation
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Dismiss progress dialog if it's showing
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Process the response if available
        if (result != null) {
            // Result must be a Response subtype; any other Result type throws ClassCastException
            // here.
            Response response = (Response) result;
            int responseCode = response.getStatusCode();

            // Handle different HTTP status codes
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                // Success codes
                isProcessWillContinue = true;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Authentication error - let the activity handle the response
                if (activity instanceof Common) {
                    ((Common) activity).finish(response);
                }
                isProcessWillContinue = false;
            } else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                // Timeout - allow processing to continue
                isProcessWillContinue = true;
            } else {
                // Other error codes - show error dialog and finish activity
                isProcessWillContinue = false;
                if (activity != null && isResponseDialogWillShow) {
                    if (response.getErrorDescription() != null) {
                        // Dismissing the alert cancels and closes the activity, so the caller
                        // never gets a result from it.
                        Alerts.showErrorAlert(activity, response.getErrorDescription(), (dialog, which) -> {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        });
                    } else {
                        Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), (dialog, which) -> {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        });
                    }
                }
            }
        } else {
            // Null result - the request failed
            isProcessWillContinue = false;
            // Unlike the status-code branch, this one also checks isFinishing before showing an
            // alert.
            if (activity != null && isResponseDialogWillShow && !activity.isFinishing()) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), (dialog, which) -> {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                });
            }
        }

        // Log the success or failure of the call
        if (isProcessWillContinue) {
            // isProcessWillContinue is a field, so subclasses can read the outcome after calling
            // super.
            Logger.logDebug(activity, logMsg + " Call Success");
        } else {
            Logger.logDebug(activity, logMsg + " Call Failure");
        }
    }

    /**
     * Alternative implementation of onPostExecute that shows error alerts without finishing
     * the activity and without special handling of unauthorized responses.
     *
     * @param result                 the result of the background computation
     * @param doesAnotherMethodCalls parameter used to differentiate from the standard onPostExecute
     */
    public void onPostExecute(Result result, boolean doesAnotherMethodCalls) {
        // The boolean only tells the overloads apart; its value is never read.
        super.onPostExecute(result);

        // Dismiss progress dialog if it's showing
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Process the response if available
        if (result != null) {
            Response response = (Response) result;
            int responseCode = response.getStatusCode();

            // Handle different HTTP status codes
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                // Success codes
                isProcessWillContinue = true;
            } else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                // Timeout - allow processing to continue
                isProcessWillContinue = true;
            } else {
                // Other error codes - show error dialog without finishing activity
                isProcessWillContinue = false;
                if (activity != null && isResponseDialogWillShow) {
                    if (response.getErrorDescription() != null) {
                        // This alert has no listener, so the activity stays open after the error.
                        Alerts.showErrorAlert(activity, response.getErrorDescription());
                    } else {
                        Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                    }
                }
            }
        } else {
            // Null result - the request failed
            isProcessWillContinue = false;
            if (activity != null && isResponseDialogWillShow && !activity.isFinishing()) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            }
        }

        // Log the success or failure of the call
        if (isProcessWillContinue) {
            Logger.logDebug(activity, logMsg + " Call Success");
        } else {
            Logger.logDebug(activity, logMsg + " Call Failure");
        }
    }

    /**
     * Default background work; subclasses override this to perform their request.
     *
     * @param params parameters for the background operation
     * @return null by default
     */
    @Override
    protected Result doInBackground(Params... params) {
        // Returning null here makes onPostExecute treat the call as failed and show the error
        // alert.
        return null;
    }

}
