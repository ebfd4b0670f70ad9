/*
 * Opens a web page of shopping results for a model number inside a WebView, with a progress view
 * tied to page loading and an up button that closes the screen.
 */
package com.dalvatia.pricetrackerwalmart;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/**
 * Shows a Google Shopping search for the model passed in the extra item_model.
 */
public class ComparePrices extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare_prices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar first, or getSupportActionBar returns
        // null and requireNonNull throws.
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        WebView webview = findViewById(R.id.webViewCompare);
        webview.getSettings().setJavaScriptEnabled(true);
        // The progress view shows while a page loads and hides when it finishes, for the first
        // page and for any link followed after it.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progress2).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress2).setVisibility(View.GONE);
            }
        });
        webview.loadUrl("https://www.google.com/search?tbm=shop&q=" + getIntent().getStringExtra("item_model"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to the screen that started this one; returning true marks the up press
        // as handled.
        finish();
        return true;
    }
}
