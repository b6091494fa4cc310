/*
 * Offers every LanguageEnum value, with English as the fallback. initChangeLanguageFlow builds a
 * themed dialog with one row per language and marks the current one with a check. Tapping a
 * different row calls changeLanguage, which saves the choice and restarts the app, and then
 * dismisses the dialog.
 */
package com.velbetra.htmlbook.controller.language;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetra.htmlbook.MainActivity;
import com.velbetra.htmlbook.R;
import com.velbetra.htmlbook.model.LanguageEnum;

import java.util.Arrays;
import java.util.List;

public class MultiLanguageController extends LanguageController {
    public MultiLanguageController(Context context) {
        super(context);
    }

    @Override
    protected LanguageEnum getDefaultLanguage() {
        return LanguageEnum.EN;
    }

    @Override
    public String getTitleForActionBarButton() {
        // The title is the upper-cased code, for example UK gives "uk" and then "UK", and EN gives
        // "EN".
        return language.toString().toUpperCase();
    }

    @Override
    public void initChangeLanguageFlow(final MainActivity mainActivity) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the round-rect drawable set on the container below
        // form the visible shape of the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.choose_language_dialog);
        View container = dialog.findViewById(com.velbetra.carstructure.R.id.mainContainer);
        // The drawable and close icon follow the activity's theme, so a light theme gets a white
        // panel and a dark close icon.
        container.setBackgroundResource(mainActivity.isWhiteTheme() ? R.drawable.white_round_rect : R.drawable.black_round_rect);
        ImageView closeButton = dialog.findViewById(R.id.closeImageView);
        closeButton.setImageResource(mainActivity.isWhiteTheme() ? R.drawable.ic_close_dark : R.drawable.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout scrollContainer = dialog.findViewById(R.id.scrollContainer);
        // The container is emptied first so that only the generated language rows appear.
        scrollContainer.removeAllViews();
        for (final LanguageEnum languageOption: LanguageEnum.values()) {
            View optionView = LayoutInflater.from(mainActivity).inflate(R.layout.language_option_view, null, false);
            ((TextView) optionView.findViewById(R.id.nameTextView)).setText(languageOption.getFullName());
            // INVISIBLE rather than GONE keeps the check's space in every row, so the names stay
            // aligned.
            optionView.findViewById(R.id.checkedImageView).setVisibility(languageOption == language ? View.VISIBLE : View.INVISIBLE);
            optionView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the language that is already selected does nothing and leaves the
                    // dialog open.
                    if (languageOption != language) {
                        changeLanguage(languageOption);
                        dialog.dismiss();
                    }
                }
            });
            scrollContainer.addView(optionView);
        }
        dialog.show();
    }

    @Override
    protected List<LanguageEnum> getSupportedLanguages() {
        // Every enum value counts as supported, so the fallback to EN happens only when the stored
        // or locale code is not recognised by fromName.
        return Arrays.asList(LanguageEnum.values());
    }
}
