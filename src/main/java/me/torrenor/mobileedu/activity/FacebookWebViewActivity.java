package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ThirdPartyConstants;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Facebook sign-in in a web page. The page is the OAuth dialog named by the setting
 * {@link #PROPERTY_OAUTH_URL}, asked for a code for the app's id; when it sends the browser to the
 * app's callback URL, the code in that URL is posted as a FacebookRequestCodeEvent (result 1). No
 * code, no setting, back or closing the page post result 2 (cancelled).
 */
@EActivity(R.layout.activity_facebook_webview)
public class FacebookWebViewActivity extends BaseActivity {

    /**
     * The address of the OAuth dialog page, e.g. "https://host/dialog/oauth".
     */
    public static final String PROPERTY_OAUTH_URL = "mobileedu.facebook.oauth";

    @ViewById(R.id.webview)
    WebView webview;

    @Bean(EventSender.class)
    IEventSender eventSender;

    private boolean answered;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void afterViews() {
        String dialogUrl = System.getProperty(PROPERTY_OAUTH_URL, "");
        if (TextUtils.isEmpty(dialogUrl)) {
            answer(2, null);
            return;
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        webview.loadUrl(Uri.parse(dialogUrl).buildUpon()
                .appendQueryParameter("client_id", ThirdPartyConstants.FACEBOOK_APP_ID)
                .appendQueryParameter("redirect_uri", ThirdPartyConstants.FACEBOOK_CALLBACK_URL)
                .appendQueryParameter("response_type", "code")
                .build().toString());
    }

    /**
     * True (the page is not loaded) for the callback URL, which ends the sign-in.
     */
    boolean handleUrl(String url) {
        if (url == null || !url.startsWith(ThirdPartyConstants.FACEBOOK_CALLBACK_URL)) {
            return false;
        }
        String code = Uri.parse(url).getQueryParameter("code");
        answer(TextUtils.isEmpty(code) ? 2 : 1, code);
        return true;
    }

    /**
     * Posts the outcome once and closes the page.
     */
    private void answer(int resultCode, String code) {
        if (!answered) {
            answered = true;
            eventSender.sendFacebookCodeEvent(resultCode, code);
        }
        finish();
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        answer(2, null);
    }

    @Override
    public void onBackPressed() {
        answer(2, null);
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
