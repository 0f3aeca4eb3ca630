/*
 * Sends each message both to the Firebase Crashlytics log and to logcat under the tag GoSign. The
 * static methods pick the logcat level and prefix the Crashlytics line with a level word and the
 * simple class name of the given Context. A lazily created instance adds a token-filtering info
 * method and two methods that append lines to one text file on external storage.
 */
package com.fenmevex.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Logger {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Logger instance;
	private static final String DELIMITER = " - ";
	private static final String TAG = "GoSign";
	private static final boolean adbLogSwitch = true;
	/**
	 * Returns a constant, so the result is always true.
	 */
	public static boolean isAdbLogSwitch() {
		return adbLogSwitch;
	}

	public static void setAdbLogSwitch(boolean adbLogSwitch) {
	}

	private static final boolean SEND_LOGS = true;

	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public static void logDebug(Context ctx, String message) {
		// With an activity named MainActivity and message "x", Crashlytics gets "Debug
		// MainActivity - x"; logcat gets only "x".
		FirebaseCrashlytics.getInstance().log("Debug " + getClassName(ctx) + DELIMITER + message);
		Log.d(TAG, message);
	}

	public static void logInfo(Context ctx, String message) {
		FirebaseCrashlytics.getInstance().log("Info " + getClassName(ctx) + DELIMITER + message);
		Log.i(TAG, message);
	}

	public static void logVerbose(Context ctx, String message) {
		FirebaseCrashlytics.getInstance().log("Verbose " + getClassName(ctx) + DELIMITER + message);
		Log.v(TAG, message);
	}

	public static void logError(final Context ctx, String message) {
		FirebaseCrashlytics.getInstance().log("Error " + getClassName(ctx) + DELIMITER + message);
		Log.e(TAG, message);
	}

	public static void logWarm(final Context ctx, String message) {
		FirebaseCrashlytics.getInstance().log("Warm " + getClassName(ctx) + DELIMITER + message);
		Log.w(TAG, message);
	}

	/**
	 * A null context yields an empty name, so the Crashlytics line reads "Debug  - x".
	 */
	public static String getClassName(Context ctx) {
		if (ctx != null && ctx.getClass() != null) {
			return ctx.getClass().getSimpleName();
		}
		return "";
	}

	/**
	 * Message must be non-null; TAG is joined with no separator, so "hello" reaches Crashlytics as
	 * "GoSignhello".
	 */
	public void logInfo(String message) {
		// messages carrying tokens are kept out of every log
		if (!message.contains("refresh_token") && !message.contains("access_token")) {
			FirebaseCrashlytics.getInstance().log(TAG + message);
			Log.i(TAG, message);
		}
	}

	public void writeLog(String log) {
		// The path resolves to SigningHub/logs.txt under external storage; if SigningHub is
		// missing the open fails, the error is only printed and nothing is written.
		File file = new File(Environment.getExternalStorageDirectory() + "/SigningHub/logs" + ".txt");
		try (FileOutputStream fop = new FileOutputStream(file, true);
			 OutputStreamWriter out = new OutputStreamWriter(fop)) {
			out.write(log);
			out.write(System.getProperty("line.separator"));
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the same file as writeLog. If the directory is missing, both file creation and
	 * writing fail, and each error is only logged.
	 */
	public void appendLog(String text) {
		File logFile = new File(Environment.getExternalStorageDirectory() + "/SigningHub/logs" + ".txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		//BufferedWriter for performance, true to set append to file flag
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
