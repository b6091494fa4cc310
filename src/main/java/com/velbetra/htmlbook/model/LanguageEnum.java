/*
 * Lists the three languages, each with a code, a resource name and a display name. toString
 * returns the code, and fromName maps a code back to its constant.
 */
package com.velbetra.htmlbook.model;

public enum LanguageEnum {
    EN("en", "en", "English"),
    /**
     * The resource name "ua" differs from the language code "uk".
     */
    UK("uk", "ua", "Українська"),
    RU("ru", "ru", "Русский");

    private String name;
    private String resourceName;
    private String fullName;

    LanguageEnum(String name, String resourceName, String fullName) {
        this.name = name;
        this.resourceName = resourceName;
        this.fullName = fullName;
    }

    @Override
    public String toString() { return name; }

    public static LanguageEnum fromName(String langName) {
        // An unknown code returns null, and a null argument throws NullPointerException because
        // switch on a String dereferences it.
        switch (langName) {
            case "uk": return UK;
            case "en": return EN;
            case "ru": return RU;
            default: return null;
        }
    }

    public String getFullName() {
        return fullName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
