/*
 * Keeps a salted hash of the passcode in the default shared preferences and checks entries against
 * it. getSalt makes and saves a salt on first use, and both savePasscode and checkPasscode hash
 * salt + passcode + salt with AnswerHasher, so a check matches only while the same salt is stored.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirel.applock.security.AnswerHasher;

import java.security.SecureRandom;
import java.util.Arrays;

public class PreferencePasscodeManager extends PasscodeManager {

    private static String PASSCODE_PREFERENCE_KEY = "PASSCODE";
    private static String PASSWORD_SALT_PREFERENCE_KEY = "PASSWORD_SALT_PREFERENCE_KEY";

    private final SharedPreferences prefs;

    public PreferencePasscodeManager(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveSalt(String salt) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASSWORD_SALT_PREFERENCE_KEY, salt);
        editor.apply();
    }

    /**
     * Returns the stored salt, creating and saving one on the first call, so even a check before
     * any save writes a salt.
     */
    private String getSalt() {

        String salt = prefs.getString(PASSWORD_SALT_PREFERENCE_KEY, null);

        if (salt == null) {
            salt = generateSalt();
            saveSalt(salt);
        }

        return salt;
    }

    /**
     * The salt is the Arrays.toString text of 256 random bytes, such as "[12, -7, ...]"; any
     * exception falls back to the fixed string below.
     */
    private String generateSalt() {

        String salt;

        byte[] bytes = new byte[256];

        try {
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            rand.setSeed(System.currentTimeMillis());
            rand.nextBytes(bytes);

            salt = Arrays.toString(bytes);
        } catch (Exception e) {
            // do not worry - if we can't generate salt for some reason, just use fixed string as salt
            salt = Base64.encodeToString("y06a@c$".getBytes(), Base64.DEFAULT);
        }

        return salt;
    }

    @Override
    public boolean checkPasscode(String passcode) {

        String salt = getSalt();
        String saltedPasscode = salt + passcode + salt;

        // With nothing stored, the hash is compared against an empty string; letter case is
        // ignored in the comparison.
        String storedPasscode = prefs.contains(PASSCODE_PREFERENCE_KEY)
                ? prefs.getString(PASSCODE_PREFERENCE_KEY, "")
                : "";

        return AnswerHasher.hash(saltedPasscode).equalsIgnoreCase(storedPasscode);
    }

    @Override
    public boolean savePasscode(String passcode) {

        String salt = getSalt();
        String saltedPasscode = salt + passcode + salt;

        SharedPreferences.Editor editor = prefs.edit();
        // A null passcode clears the stored hash but keeps the salt; both branches return true,
        // and apply writes asynchronously.
        if (passcode == null) {
            editor.remove(PASSCODE_PREFERENCE_KEY);
            editor.apply();
        } else {
            String passcodeHash = AnswerHasher.hash(saltedPasscode);
            editor.putString(PASSCODE_PREFERENCE_KEY, passcodeHash);
            editor.apply();
        }

        return true;
    }

    @Override
    public boolean hasPasscode() {
        String passcode = prefs.getString(PASSCODE_PREFERENCE_KEY, "");
        return !TextUtils.isEmpty(passcode);
    }
}
