/*
 * Shows the privacy policy as a local HTML asset in a WebView, choosing the file from the current
 * language; the WebView found in onCreateView is used once the activity exists.
 */
package com.velbetra.htmlbook.view.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velbetra.htmlbook.R;
import com.velbetra.htmlbook.view.base.BaseFragment;

public class PrivacyPolicyViewFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters declared on the layout's root are
        // not applied.
        View root = inflater.inflate(R.layout.privacy_policy_layout, null);
        webView = root.findViewById(R.id.webView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String fileName = "privacy_policy_"+controller.getLanguageController().getLanguage().getResourceName();
        String path = "file:///android_asset/"+fileName+".html";
        webView.loadUrl(path);
    }

    @Override
    public String getScreenTitle() {
        return getResources().getString(R.string.privacy_policy_short);
    }
}
