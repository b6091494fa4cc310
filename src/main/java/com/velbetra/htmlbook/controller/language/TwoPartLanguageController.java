/*
 * Limits the choice to Russian and Ukrainian, with Russian as the default, so a saved or device
 * code of "en" resolves to RU. There is no dialog: each call to initChangeLanguageFlow switches to
 * the other language, saves it and restarts the app.
 */
package com.velbetra.htmlbook.controller.language;

import android.content.Context;

import com.velbetra.htmlbook.MainActivity;
import com.velbetra.htmlbook.model.LanguageEnum;

import java.util.Arrays;
import java.util.List;

public class TwoPartLanguageController extends LanguageController {
    public TwoPartLanguageController(Context context) {
        super(context);
    }

    @Override
    protected LanguageEnum getDefaultLanguage() {
        return LanguageEnum.RU;
    }

    @Override
    protected List<LanguageEnum> getSupportedLanguages() {
        return Arrays.asList(LanguageEnum.RU, LanguageEnum.UK);
    }

    @Override
    public String getTitleForActionBarButton() {
        // Ukrainian is shown as "UA" even though its code is "uk".
        return isUk() ? "UA" : "RU";
    }

    @Override
    public void initChangeLanguageFlow(MainActivity context) {
       changeLanguage(isUk() ? LanguageEnum.RU : LanguageEnum.UK);
    }
}
