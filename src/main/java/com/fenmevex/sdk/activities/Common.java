/*
 * An abstract base activity for SDK screens that gives them shared lifecycle behaviour, brand
 * colours and handling of API responses. onCreate sets a fade transition, colours the status bar
 * and builds the switch colour list. onResume calls the subclass's setTextLabels unless
 * isQRScanned is set, then styles the action bar and turns on up navigation when isUpEnabled is
 * true. finish(Response) either shows an error alert that closes the screen on OK or, for a 401,
 * clears stored preferences and returns RESULT_CANCELED with a flag extra. The remaining helpers
 * look views up by id and set their text, hints or colours.
 */
package com.fenmevex.sdk.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Common class for sdk view
 */
public abstract class Common extends AppCompatActivity {

    public static final String APPLICATION_TAG = "GoSignSDK-SDK";

    /**
     * Built in onCreate by brandingViewComponentsInit, so it stays null until super.onCreate has
     * run in a subclass.
     */
    protected ColorStateList colorStateListSwitch;
    protected Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected Menu menu;
    private Locale currentLocale;

    /**
     * Read only in onResume, so a change made through setIsUpEnabled takes effect at the next
     * resume, whereas showBackButton applies at once.
     */
    private boolean isUpEnabled = true;

    /**
     * When true, onResume skips setTextLabels, so labels set on an earlier pass are kept.
     */
    protected boolean isQRScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(this, "onCreate");
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs during creation so the status bar has the level-one brand colour when the window is
        // first drawn.
        setStatusBarColor();
        brandingViewComponentsInit();
    }

    /**
     * Instance state is intentionally not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Subclasses fill in their screen labels here; onResume calls it with an empty argument.
     */
    public abstract void setTextLabels(String selectedLanguage);

    /**
     * onResume Lifecycle Method
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(this, "onResume");

        if (!isQRScanned) {
            setTextLabels("");
        }

        // getSupportActionBar() is null when no support action bar is installed, and all styling
        // is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(GoSignManager.getLevelOneColor()));
            // This branch only turns the up arrow on; when the flag is false, the earlier settings
            // are left as they are rather than switched off.
            if (isUpEnabled) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Common OnPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(this, "onPause");
    }

    /**
     * Common OnDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(this, "onDestroy");
    }

    /**
     * OptionItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity directly instead of navigating to a parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Common Options menu creation
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so subclasses inflate their menu first and then call this to
        // tint each icon. mutate() keeps the tint from spreading to other users of the same
        // drawable resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(GoSignManager.getLevelFiveColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Returning true makes the menu display.
        return true;
    }

    /**
     * Save GoSign Credentials
     */
    public void saveAccessToken(AuthenticationResponse goSignAuthenticationResponse) {

        // The token is stored only when the response is non-null and its status is 200; any other
        // status is ignored without notice.
        if (goSignAuthenticationResponse != null) {
            if (goSignAuthenticationResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                GoSignPreferences.saveTokenData(goSignAuthenticationResponse);
            }

        }
    }

    /**
     * Handles a failed API response in three cases. A null response shows a generic alert and
     * leaves the screen open. A 401 logs out and closes the screen. Any other status shows an
     * alert, and the screen closes when OK is tapped; for example, a 500 with an empty description
     * shows GOSIGN_COMMON_ERROR_MSG.
     */
    public void finish(Response goSignResponse) {
        if (goSignResponse != null) {
            if (goSignResponse.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {

                DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // This calls the no-argument Activity.finish(), not this overload, so the
                        // listener does not recurse.
                        finish();
                    }
                };
                // Both a null and an empty description fall back to the generic message resource.
                if (goSignResponse.getErrorDescription() == null || goSignResponse.getErrorDescription().isEmpty()) {
                    Alerts.showErrorAlert(Common.this,
                            getString(R.string.GOSIGN_COMMON_ERROR_MSG), onOkListener);
                } else {
                    Alerts.showErrorAlert(Common.this,
                            goSignResponse.getErrorDescription(), onOkListener);
                }
            } else {

                //When refresh_token gets expired or 401 error while calling any apis, SDK logs out.
                GoSignPreferences.clear();

                Intent intent = new Intent();
                // The calling activity must read this key with exactly this spelling.
                intent.putExtra("acess_refresh_token_expired", true);
                // The result is set before finish() so that it reaches the caller.
                setResult(Common.RESULT_CANCELED, intent);
                finish();
            }

        } else {
            // No OK listener is passed here, so the activity stays open after the alert.
            Alerts.showErrorAlert(Common.this,
                    getString(R.string.GOSIGN_COMMON_ERROR_MSG));
        }
    }

    public void setIsUpEnabled(boolean upEnabled) {
        this.isUpEnabled = upEnabled;
    }

    /**
     * Common toolbar colour
     */
    public void colorizeToolbar(Toolbar toolbar) {
        toolbar.setTitleTextColor(GoSignManager.getLevelFiveColor());
        // The title uses level five and the back arrow uses level two.
        Drawable upArrow = ContextCompat.getDrawable(Common.this, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(GoSignManager.getLevelTwoColor(), PorterDuff.Mode.SRC_ATOP);
        // Call this only after the toolbar is installed as the support action bar, because the up
        // indicator is set through getSupportActionBar().
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    public void setToolBarContentColor(Toolbar toolbar) {

        toolbar.setTitleTextColor(GoSignManager.getLevelFiveColor());
        toolbar.setSubtitleTextColor(GoSignManager.getLevelFiveColor());
    }

    public void setStatusBarColor() {
        Window window = getWindow();
        // The translucent flag is cleared and system-bar backgrounds are enabled, which is what
        // lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(GoSignManager.getLevelOneColor());
    }

    /**
     * Show Toast for message
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * To make sure the Service is running or not
     */
    public boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name. On newer Android versions
        // getRunningServices reports only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns loaded button color state list.
     */
    public ColorStateList getButtonColorList() {

        // ColorStateList uses the first state set that matches, so every enabled view gets the
        // first entry. All four colours are level two, so the button looks the same in every
        // state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                GoSignManager.getLevelTwoColor(), // enabled
                GoSignManager.getLevelTwoColor(), // disabled
                GoSignManager.getLevelTwoColor(), // unchecked
                GoSignManager.getLevelTwoColor() // pressed
        };

        return new ColorStateList(states, colors);
    }

    private void brandingViewComponentsInit() {
        // Order matters here. Checked wins, then disabled, and the empty set matches everything
        // else. For example, a checked but disabled switch still gets the level-two colour, while
        // an unchecked enabled one gets the disabled-field colour.
        int[][] stateswitch = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colorsswitch = new int[]{
                GoSignManager.getLevelTwoColor(),
                ContextCompat.getColor(this, R.color.color_disabled_field),
                ContextCompat.getColor(this, R.color.color_disabled_field)
        };
        colorStateListSwitch = new ColorStateList(stateswitch, colorsswitch);
    }

    /**
     * These getters read fixed colour resources, unlike the GoSignManager colours used for
     * branding elsewhere in this class.
     */
    public int getLevelColorOne() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_one);
    }

    public int getLevelColorTwo() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_two);
    }

    public int getLevelColorThree() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_three);
    }

    public int getLevelColorFour() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_four);
    }

    public int getLevelColorFive() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_five);
    }

    public int getLevelColorSix() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_six);
    }

    public int getLevelColorSeven() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_seven);
    }

    public int getLevelColorEight() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_eight);
    }

    public int getLevelColorNine() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_nine);
    }

    public int getLevelColorTen() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_ten);
    }

    public int getLevelColorEleven() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_eleven);
    }

    public int getLevelColorTwelve() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_twelve);
    }

    public int getLevelColorThirteen() {
        return ContextCompat.getColor(Common.this, R.color.gs_level_thirteen);
    }


    /**
     * Each helper casts the result of findViewById, so the id must exist in the current layout
     * with the matching view type; otherwise a NullPointerException or ClassCastException is
     * thrown.
     */
    public void setTextInTextView(int id, int stringID) {
        ((TextView) findViewById(id)).setText(getString(stringID));
    }

    public void setTextInTextView(int id, String string) {
        ((TextView) findViewById(id)).setText(string);
    }

    /**
     * The resource is applied as the view background, not as the image source.
     */
    public void setImageOnIcon(int id, int attributeId) {
        ((ImageView) findViewById(id)).setBackgroundResource(attributeId);
    }

    public void setTextInButton(int id, int attributeId) {
        ((Button) findViewById(id)).setText(getString(attributeId));
    }

    /**
     * Styles the button with level-five text on a level-two background.
     */
    public void setBrandingOnAuthorise(int id) {
        ((Button) findViewById(id)).setTextColor(GoSignManager.getLevelFiveColor());
        ((Button) findViewById(id)).setBackgroundColor(GoSignManager.getLevelTwoColor());
    }

    public void setTextInEditText(int id, int attributeId) {
        ((EditText) findViewById(id)).setText(getString(attributeId));
    }

    public void setHintInEditText(int id, int attributeId) {
        ((EditText) findViewById(id)).setHint(getString(attributeId));
    }

    /**
     * Does nothing while menu is null. The item returned by findItem is used unchecked, so the id
     * must exist in the menu.
     */
    public void setTextInMenuItem(int id, int attributeId) {
        if (menu != null) {
            menu.findItem(id).setTitle(getString(attributeId));
        }
    }

    /**
     * Sets the flag and updates the action bar immediately, without waiting for onResume.
     */
    public void showBackButton() {
        isUpEnabled = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void hideBackButton() {
        // Only clears the flag, so an up arrow that is already showing stays visible, because
        // onResume never disables it.
        setIsUpEnabled(false);
    }

}
