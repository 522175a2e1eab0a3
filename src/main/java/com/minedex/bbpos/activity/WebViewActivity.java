/*
 * Displays a web page inside the app, with the title text and the address taken from the starting
 * intent's extras. The left button and the optional right button both only close the screen, and
 * the right one is shown just when the boolean extra payOrder is true.
 */
package com.minedex.bbpos.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;

/**
 * Shows a web page: extras title and url. With payOrder (the payment notice) a button goes on to the
 * payment.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public int InitLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void InitView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Without a WebViewClient, following a link would hand the page to an outside browser
        // instead of loading it in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(getIntent().getBooleanExtra("payOrder", false) ? View.VISIBLE : View.GONE);
        btn_right.setText("继续");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void InitListener() {
        ((Button) findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void InitProcess() {
    }
}
