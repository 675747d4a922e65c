package unnamed;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sign-in window of a streaming service: a WebView that opens the service's sign-in page.
 * When the page sends the browser to the redirect_uri named in that page's URL, the dialog closes
 * and hands the redirect URI (which carries the code) to its LoginListener.
 */
public class LoginDialog extends DialogFragment {
    public interface LoginListener {
        void onUriReceived(Uri uri);
    }

    public String loginUrl;
    public LoginListener listener;

    public void setLoginUrl(String url) {
        this.loginUrl = url;
    }

    public void setOnLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String redirectUri = Uri.parse(loginUrl).getQueryParameter("redirect_uri");
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The redirect is not loaded: it only carries the result of the sign-in.
                if (redirectUri != null && url.startsWith(redirectUri)) {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onUriReceived(Uri.parse(url));
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(loginUrl);
        return webView;
    }
}
