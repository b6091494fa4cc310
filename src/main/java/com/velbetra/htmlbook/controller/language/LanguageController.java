/*
 * Chooses the app's display language and saves the user's choice in the default shared
 * preferences. The constructor reads the saved code, falls back to the device locale's language
 * code, and resolves it through setupFromString. Subclasses supply the supported languages, the
 * default, the action bar title and how a change is started. changeLanguage stores the new code
 * and restarts the app through the MainActivity instance.
 */
package com.velbetra.htmlbook.controller.language;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velbetra.htmlbook.MainActivity;
import com.velbetra.htmlbook.model.LanguageEnum;

import java.util.List;

public abstract class LanguageController {

    protected LanguageEnum language;
    private SharedPreferences storage;
    private String SELECTED_LANGUAGE_KEY = "SELECTED_LANGUAGE_KEY";

    public LanguageController(Context context) {
        storage = PreferenceManager.getDefaultSharedPreferences(context);
        // A saved code takes priority, and the device locale's language is used only when nothing
        // has been stored yet.
        String currentLanguage = storage.getString(SELECTED_LANGUAGE_KEY, context.getResources().getConfiguration().locale.getLanguage());
        // This runs before the subclass constructor body, so the subclass overrides of
        // getSupportedLanguages and getDefaultLanguage must not depend on subclass fields.
        setupFromString(currentLanguage);
    }

    public LanguageEnum getLanguage() { return language; }

    public void setupFromString(String currentLanguage) {
        this.language = LanguageEnum.fromName(currentLanguage);
        // fromName returns null for unknown codes. For example "de" gives null, and a known but
        // unsupported code such as "en" under a RU/UK-only subclass also falls back to the
        // default.
        if (this.language == null || !getSupportedLanguages().contains(language)) {
            language = getDefaultLanguage();
        }
    }

    protected abstract List<LanguageEnum> getSupportedLanguages();

    public abstract String getTitleForActionBarButton();

    protected abstract LanguageEnum getDefaultLanguage();

    public abstract void initChangeLanguageFlow(MainActivity context);

    public boolean isUk() {
        return language == LanguageEnum.UK;
    }

    protected void changeLanguage(LanguageEnum selectedLanguage) {
        language = selectedLanguage;
        SharedPreferences.Editor editor = storage.edit();
        // This stores the enum's code ("en", "uk" or "ru"), which fromName maps back on the next
        // construction.
        editor.putString(SELECTED_LANGUAGE_KEY, language.toString());
        editor.apply();
        MainActivity.Companion.getInstance().restartApp();
    }

    /**
     * Always returns RU's resource name, whatever language is current.
     */
    public String getDefaultResourceName() {
        return LanguageEnum.RU.getResourceName();
    }
}
