package com.fenmevex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.fenmevex.R;
import com.fenmevex.adapters.AboutInfoAdaptor;
import com.fenmevex.asynctasks.global.AboutTask;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.vo.KeyValue;

import java.util.ArrayList;

/**
 * The server's installation name, version, build and copyright.
 */
public class About extends DrawerCommon {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initDrawer();
        showAbout();
        new AboutTask(this) {
            @Override
            protected void onPostExecute(AboutResponse result) {
                super.onPostExecute(result);
                showAbout();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AboutGoSign());
    }

    @Override
    public void setTextLabels() {
        toolbar.setTitle(getString(R.string.GOSIGN_APP_ABOUT_TITLE).toUpperCase());
    }

    private void showAbout() {
        ArrayList<KeyValue> rows = new ArrayList<>();
        AboutResponse about = GoSignPreferences.getAbout();
        if (about != null) {
            rows.add(new KeyValue(getString(R.string.GOSIGN_APP_ABOUT_INSTALLATION), about.getInstallationName()));
            rows.add(new KeyValue(getString(R.string.GOSIGN_APP_ABOUT_VERSION), about.getVersion()));
            rows.add(new KeyValue(getString(R.string.GOSIGN_APP_ABOUT_BUILD), about.getBuild()));
            rows.add(new KeyValue(getString(R.string.GOSIGN_APP_ABOUT_COPYRIGHT), about.getCopyright()));
        }
        ((ListView) findViewById(R.id.about_list)).setAdapter(new AboutInfoAdaptor(this, rows));
    }
}
