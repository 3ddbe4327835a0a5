/*
 * Stand-in for the rating prompt library RateThisApp, which the Maven registry does not serve.
 * Only the calls MainActivity makes: it counts launches and keeps the install day in its own
 * preferences, and once the configured days or launches are reached it shows a dialog with the
 * configured title, message and button texts, until stopRateDialog stops it for good. It opens no
 * store: each button only calls the callback.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps its state in a private preferences file named RateThisApp: onCreate stamps the install
 * time once and counts each launch, showRateDialogIfNeeded checks them against the static config,
 * and stopRateDialog sets the opt-out flag. The title, message and button texts are resource ids
 * passed straight to AlertDialog with no default text, so a Config whose setters were never called
 * leaves them all at 0.
 */
public class RateThisApp {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static Config config = new Config(10, 20);
    private static Callback callback;

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static class Config {
        private final int days;
        private final int launches;
        private int title;
        private int message;
        private int yesButtonText;
        private int noButtonText;
        private int cancelButtonText;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public void setYesButtonText(int yesButtonText) {
            this.yesButtonText = yesButtonText;
        }

        public void setNoButtonText(int noButtonText) {
            this.noButtonText = noButtonText;
        }

        public void setCancelButtonText(int cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long days = (now - prefs.getLong("install_date", now)) / DAY_MILLIS;
        if (prefs.getBoolean("opt_out", false)
                || (days < config.days && prefs.getInt("launch_times", 0) < config.launches)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.yesButtonText, (dialog, which) -> {
                    if (callback != null) callback.onYesClicked();
                })
                .setNegativeButton(config.noButtonText, (dialog, which) -> {
                    if (callback != null) callback.onNoClicked();
                })
                .setNeutralButton(config.cancelButtonText, (dialog, which) -> {
                    if (callback != null) callback.onCancelClicked();
                })
                .show();
        return true;
    }

    public static void stopRateDialog(Context context) {
        prefs(context).edit().putBoolean("opt_out", true).apply();
    }
}
