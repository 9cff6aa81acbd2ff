package com.belvator.security.suite.inappbrowser.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.base.BaseDrawerActivity;

import com.belvator.security.suite.R;
import com.belvator.security.suite.inappbrowser.helper.InAppBrowserHelper;
import com.belvator.security.suite.inappbrowser.helper.InAppWBrowserRestrictionHelper;

/**
 * The in-app browser: a web view with an address bar, back, forward and reload. Every page it
 * opens is checked by the safe browsing server; a page found unsafe is stopped and replaced by a
 * warning.
 */
public class MSSInAppInAppBrowserActivity extends BaseDrawerActivity
{
    public static final int CODE_PHISHING = 260;
    public static final int CODE_BLOCKED_CATEGORY = 261;

    private WebView webView;
    private EditText addressBar;
    private View warningLayout;
    private TextView warningUrl;
    private TextView warningMessage;
    private String blockedUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_inapp_browser);
        setTitle(R.string.inapp_browser_title);

        webView = findViewById(R.id.wv_browser);
        addressBar = findViewById(R.id.et_browser_address);
        warningLayout = findViewById(R.id.ll_browser_warning);
        warningUrl = findViewById(R.id.txv_warning_url);
        warningMessage = findViewById(R.id.txv_warning_message);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                addressBar.setText(url);
                // Links and redirects inside a page are checked here; only web pages are sent.
                if (URLUtil.isNetworkUrl(url))
                    new InAppWBrowserRestrictionHelper().checkLoadUrl(MSSInAppInAppBrowserActivity.this, url);
            }
        });

        addressBar.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter comes as a down and an up event: act once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                openAddress();
            return true;
        });
        findViewById(R.id.btn_browser_go).setOnClickListener(v -> openAddress());
        findViewById(R.id.btn_browser_back).setOnClickListener(v -> goBack());
        findViewById(R.id.btn_browser_forward).setOnClickListener(v -> goForward());
        findViewById(R.id.btn_browser_reload).setOnClickListener(v -> reload());
        findViewById(R.id.btn_warning_back).setOnClickListener(v -> goBack());
    }

    /**
     * Opens what the address bar holds (a URL or a search) and has it checked.
     */
    private void openAddress()
    {
        final String text = addressBar.getText().toString().trim();
        if (TextUtils.isEmpty(text))
            return;

        final String url = InAppBrowserHelper.queryWrapper(this, text);
        addressBar.setText(url);
        hideWarning();
        webView.loadUrl(url);
        new InAppWBrowserRestrictionHelper().checkLoadUrl(this, url);
    }

    private void goBack()
    {
        hideWarning();
        if (webView.canGoBack())
            webView.goBack();
    }

    private void goForward()
    {
        hideWarning();
        if (webView.canGoForward())
            webView.goForward();
    }

    private void reload()
    {
        hideWarning();
        webView.reload();
    }

    /**
     * Called by the URL check (from its worker thread) for a page the server finds unsafe:
     * code 260 for phishing, 261 for a blocked category. Both may come for one page.
     */
    public void processRedirectUrlNotSafe(final String url, final int code)
    {
        runOnUiThread(() -> showWarning(url, code));
    }

    private void showWarning(String url, int code)
    {
        if (isFinishing())
            return;

        webView.stopLoading();
        final String reason = getString(code == CODE_PHISHING ? R.string.inapp_browser_warning_phishing
                : R.string.inapp_browser_warning_category);
        if (warningLayout.getVisibility() == View.VISIBLE && url.equals(blockedUrl))
        {
            // The second verdict for the same page adds its reason to the first.
            if (!warningMessage.getText().toString().contains(reason))
                warningMessage.append("\n" + reason);
        } else
        {
            blockedUrl = url;
            warningUrl.setText(url);
            warningMessage.setText(reason);
        }
        webView.setVisibility(View.GONE);
        warningLayout.setVisibility(View.VISIBLE);
    }

    private void hideWarning()
    {
        blockedUrl = null;
        warningLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed by the base class first.
        if (webView.canGoBack() && !drawerLayout.isDrawerOpen(GravityCompat.START))
            goBack();
        else
            super.onBackPressed();
    }
}
