/*
 * Maps each supported language to a resource code and a display name. toString returns the code,
 * and fromName turns a code back into a constant.
 */
package com.norbevan.book.model;

public enum LanguageEnum {
    EN("en", "English"),
    UA("uk", "Українська"),
    RU("ru", "Русский");

    private String resourceName;
    private String fullName;

    LanguageEnum(String resourceName, String fullName) {
        this.resourceName = resourceName;
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        return resourceName;
    }

    /**
     * Any code not listed falls back to UA. For example, "de" gives UA, and so does "ua", because
     * UA's code is "uk". A null name throws NullPointerException from the string switch.
     */
    public static LanguageEnum fromName(String name) {
        switch (name) {
            case "uk":
                return UA;
            case "ru":
                return RU;
            case "en":
                return EN;
            default:
                return UA;
        }
    }

    public String getFullName() {
        return fullName;
    }

    public static LanguageEnum[] getSupportedLanguages() {
        return new LanguageEnum[]{UA, RU, EN};
    }
}
