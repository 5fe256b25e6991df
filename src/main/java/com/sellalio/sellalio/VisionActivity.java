/*
 * Shows the raw "vision" HTML resource in a single-column WebView. The drawable resource folder
 * serves as the base URL, so relative image paths in the HTML resolve to app drawables. The input
 * stream is closed in a finally block even if reading fails.
 */
package com.sellalio.sellalio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellalio.sellalio.utilities.IOHelper;

import java.io.IOException;
import java.io.InputStream;

public class VisionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision);

        WebView wv = (WebView) findViewById(R.id.vision_web_view);
        InputStream is = getResources().openRawResource(R.raw.vision);

        try {
            wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            String data = IOHelper.convertStreamToString(is);
            wv.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);
        } finally{
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
