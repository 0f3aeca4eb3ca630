// Stand-in for the phone that hosts the app: starts the stub server on loopback, installs the
// keystore stand-in, points the app's URL setting at the server, then creates and resumes the
// launcher under Robolectric and prints what the screen shows.
// Run: mvn -q test -Dtest=Start [-Dport=8080]
package com.fenmevex.stubs.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevex.activities.Login;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.stubs.keystore.AndroidKeyStoreProvider;
import com.fenmevex.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server;
        try (Reader reader = new FileReader(System.getProperty("config", "stubs/server/config.json"))) {
            server = new StubServer(Integer.getInteger("port", 0), StubServer.readConfig(reader));
        }
        server.start();
        System.out.println("Stub authorisation server at " + server.url());
        AndroidKeyStoreProvider.install();
        GoSignPreferences.saveUrl(server.url());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("Screen " + login.getClass().getSimpleName() + ":");
        print(login.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [" + field.getHint() + ": " + field.getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
