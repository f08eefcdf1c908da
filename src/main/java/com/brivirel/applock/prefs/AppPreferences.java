/*
 * Gives process-wide access to the app's named SharedPreferences file: first-launch and init
 * flags, the lock strategy, the last screen-lock time, secret question data, switch flags and
 * fingerprint-related flags. getInstance lazily creates the single instance. attachContext must be
 * called before any getter or setter, because every read and write goes through the stored
 * context. Some setters save asynchronously with apply, while others block with commit.
 */
package com.brivirel.applock.prefs;

import android.content.Context;

import com.brivirel.applock.lock.strategy.LockMode;
import com.brivirel.applock.lock.switches.SwitchType;

public class AppPreferences extends BasePreferences {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AppPreferences instance;

    private Context context;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        // Reading the field into a local avoids a second volatile read on the common path where
        // the instance already exists. The second check inside the lock stops two threads from
        // both creating an instance.
        AppPreferences localInstance = instance;
        if (localInstance == null) {
            synchronized (AppPreferences.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppPreferences();
                }
            }
        }
        return localInstance;
    }

    public void attachContext(Context context) {
        // Only the application context is kept, so an activity passed in is not retained past its
        // lifetime.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPrefsName() {
        return "com.brivirel.applock_preferences";
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The first launcher of application.
     */
    public boolean isFirstLaunch() {
        return getPrefs().getBoolean("key_is_first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunched) {
        edit().putBoolean("key_is_first_launch", firstLaunched).apply();
    }

    public boolean isAppInitEnded() {
        return getPrefs().getBoolean("key_app_init_ended", false);
    }

    public void setAppInitEnded(boolean appInitEnded) {
        edit().putBoolean("key_app_init_ended", appInitEnded).apply();
    }

    public LockMode getLockStrategy() {
        // The strategy is stored as a string holding its numeric id, and the EVERY_TIME id is used
        // when nothing is stored. A non-numeric stored value makes Integer.parseInt throw
        // NumberFormatException.
        final String strategyId = getPrefs().getString("pref_lock_strategy", String.valueOf(LockMode.EVERY_TIME.getId()));
        return LockMode.fromId(Integer.parseInt(strategyId));
    }

    public long getLastScreenLockTime() {
        return getPrefs().getLong("key_last_screen_lock_time", 0);
    }

    public void setLastScreenLockTime(long time) {
        edit().putLong("key_last_screen_lock_time", time).apply();
    }

    public void setSecretQuestionId(int questionId) {
        edit().putInt("key_secret_question_id", questionId).apply();
    }

    public int getSecretQuestionId() {
        return getPrefs().getInt("key_secret_question_id", 0);
    }

    public void setSecretQuestion(String question) {
        edit().putString("key_secret_question", question).apply();
    }

    public String getSecretQuestion() {
        return getPrefs().getString("key_secret_question", "");
    }

    public void setSecretAnswer(String answer) {
        edit().putString("key_secret_answer", answer).apply();
    }

    public String getSecretAnswer() {
        return getPrefs().getString("key_secret_answer", "");
    }

    public void setSecretAnswerStr(String answer) {
        edit().putString("key_secret_answer_str", answer).apply();
    }

    public String getSecretAnswerStr() {
        return getPrefs().getString("key_secret_answer_str", "");
    }

    public boolean getBooleanPref(SwitchType switchType) {
        // Each switch reads its own key, given by the SwitchType, and defaults to false.
        return getPrefs().getBoolean(switchType.getKey(), false);
    }

    public boolean isCategorizationReady() {
        return getPrefs().getBoolean("key_categorization_ready", false);
    }

    public void setCategorizationReady(boolean categorizationReady) {
        // commit writes synchronously, and its success result is ignored.
        edit().putBoolean("key_categorization_ready", categorizationReady).commit();
    }

    public boolean isFingerPrintReady() {
        return getPrefs().getBoolean("pref_finger_print_ready", false);
    }

    public void setFingerPrintReady(boolean ready) {
        edit().putBoolean("pref_finger_print_ready", ready).commit();
    }

    public boolean isWelcomeGuideShown() {
        return getPrefs().getBoolean("key_welcome_guide_shown", false);
    }

    public void setWelcomeGuideShown(boolean shown) {
        edit().putBoolean("key_welcome_guide_shown", shown).commit();
    }

    public boolean isWhatsNewFingerPrintDialogShown() {
        return getPrefs().getBoolean("key_whats_new_finger_print_dialog_shown", false);
    }

    public void setWhatsNewFingerPrintDialogShown(boolean shown) {
        edit().putBoolean("key_whats_new_finger_print_dialog_shown", shown).commit();
    }
}
