package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.taltavik.riextensions.admanager.AdManager;

/**
 * Full-screen server-side ad: shows the local HTML file given in extra "url" in a WebView, with a
 * close button. Closing it (button or back) finishes the activity and ends the show in AdManager.
 */
public class ServerSideAdWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file://" + getIntent().getStringExtra("url"));
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(this);
        closeButton.setText("X");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Runs once: a second tap while finishing does nothing.
     */
    public void close() {
        if (isFinishing()) {
            return;
        }
        finish();
        AdManager.resetShowState();
    }
}
