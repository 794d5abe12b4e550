package app.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.settings.SettingsStore;

/**
 * Stores a check box of the settings screens. Mode 1 is the sound switch, which takes effect at
 * once; mode 0 is the security screen's "more doors" box.
 */
public final class CheckChangeListener
implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Activity activity;

    public CheckChangeListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("MyPrefsFile", 0);
        if (this.mode == 1) {
            SettingsStore.putValue(sharedPreferences, "WgSettingSound", checked ? "1" : "0");
            SettingsStore.loadSettings(sharedPreferences);
        } else {
            SettingsStore.putValue(sharedPreferences, "WgSettingDisplayMoreDoor", checked ? "1" : "0");
        }
    }
}
