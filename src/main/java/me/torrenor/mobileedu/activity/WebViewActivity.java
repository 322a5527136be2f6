/*
 * Shows the page at the "webview_url" extra with the "webview_title" extra as its title, with
 * JavaScript enabled. Four named JavaScript bridges let the page open the bug report screen or
 * three views from the settings guide. The back button and the back key step back through web
 * history before leaving the screen. Tapping the title six times while it equals the privacy
 * string opens AdvanceSetting. needLogin is overridden to return false.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.SettingGuildUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISettingGuildUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_privacy)
public class WebViewActivity extends BaseActivity {

    /**
     * Any URL that contains this marker is handed to an external ACTION_VIEW activity instead of
     * loading in the WebView.
     */
    private final static String URL_EMAIL = "@mailhost.example";

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(HostAction.class)
    IHost hostAction;

    @Bean(SettingGuildUtils.class)
    ISettingGuildUtils settingGuildUtils;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    @ViewById(R.id.webview)
    WebView webview;

    @ViewById(R.id.pbar_web)
    ProgressBar pbarWeb;

    @Extra("webview_url")
    String url;

    @Extra("webview_title")
    String title;

    /**
     * Counts title taps on the privacy page; it goes back to 0 when it reaches 6.
     */
    private int clickCount = 0;

    @Click(R.id.btn_action_back)
    void btnActionBackClick() {
        // Web history is used first, so the activity is left only when there is no page to go back
        // to.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            onBackPressed();
        }
    }

    @Click
    void txtTitle() {
        // Taps are counted only when the title extra equals the privacy title string.
        if (title.equals(context.getString(R.string.title_privcy))) {
            clickCount++;
            if (clickCount == 6) { // 点六次就进入
                clickCount = 0;
                startActivity(new Intent(context, AdvanceSetting.class));
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @AfterViews
    void afterViews() {
        setTitleText(title);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // The dimension resource is in pixels and is truncated to an int for the default fixed
        // font size.
        float fontSize = getResources().getDimension(R.dimen.font_2);
        settings.setDefaultFixedFontSize((int) fontSize);
        // Sets text zoom to 100 percent on SDK levels above 14.
        if (Build.VERSION.SDK_INT > 14) {
            settings.setTextZoom(100);
        }
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(url);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the progress bar once a load reaches 100; the shown code does not make it
                // visible again.
                if (newProgress == 100) {
                    pbarWeb.setVisibility(View.GONE);
                }
            }
        });
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webview.setOnLongClickListener(v -> true);
        // Each anonymous object is exposed to page scripts under the given name, for example
        // window.bugreport.bugReport() opens BugReportActivity_.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void bugReport() {
                BugReportActivity_.intent(WebViewActivity.this).start();
            }
        }, "bugreport");

        // Lets page scripts open the permission view of the settings guide.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showPermissionView() {
                settingGuildUtils.showPermissionView();
            }
        }, "showPermissionView");

        // Lets page scripts open the startup view of the settings guide.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showStartupView() {
                settingGuildUtils.showStartupView();
            }
        }, "showStartupView");

        // Lets page scripts open the protect view of the settings guide.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showProtectView() {
                settingGuildUtils.showProtectView();
            }
        }, "showProtectView");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Matches btnActionBackClick: the back key goes back in web history if it can, and
        // otherwise falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Only URLs containing URL_EMAIL leave the WebView; any exception, such as
                // startActivity failing, is logged and then the default loading behaviour applies.
                if (url.contains(URL_EMAIL)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                Utils.debug("shouldOverrideUrlLoading error : " + e.getMessage());
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of continuing.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

}
