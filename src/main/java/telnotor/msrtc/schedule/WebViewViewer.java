/*
 * Opens a URL in a new WebView inside a full-screen dialog with a title and a Close button; each
 * call builds its own dialog and its own WebView.
 */
package telnotor.msrtc.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page of the booking site in a full-screen dialog.
 */
public class WebViewViewer {

    public static void showWebView(String url, String title, Context context) {
        // The given context serves both the dialog and the WebView.
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogBox.setTitle(title);
        WebView webView = new WebView(context);
        // Links open in this same WebView rather than in another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load is already handled by the loadUrl call
                // above.
                return true;
            }
        });
        webView.loadUrl(url);
        dialogBox.setView(webView);
        dialogBox.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBox.show();
    }
}
