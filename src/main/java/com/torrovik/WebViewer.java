/*
 * Shows one web page in a WebView, taking the address from the "strUrl" extra and the header title
 * from "strTitle"; the back image closes it.
 */
package com.torrovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebViewer extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageLeft;
    private TextView textCenter;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewer);

        imageLeft = (ImageView) findViewById(R.id.image_back);
        textCenter = (TextView) findViewById(R.id.text_center);
        webView = (WebView) findViewById(R.id.webview);

        imageLeft.setOnClickListener(this);
        textCenter.setText(getIntent().getStringExtra("strTitle"));
        // The page is loaded once, in onCreate, so showing another address means starting the
        // activity again with a new intent.
        webView.loadUrl(getIntent().getStringExtra("strUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }
}
