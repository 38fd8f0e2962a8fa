/*
 * Plays a YouTube video in a WebView by loading the embed page for the video id from the intent
 * with autoplay requested. It closes with RESULT_OK and no extras on back or on any fling.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.teltefen.quiltingtutorialsapp.R;

public class YoutubeWebViewActivity extends YouTubeBaseActivity {

    public static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";

    private String mVideoId;

    private WebView webview;

    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_webview);

        webview = (WebView) findViewById(R.id.youTubeWebView);

        Bundle args = getIntent().getExtras();

        if (args != null) {
            if (args.containsKey(KEY_VIDEO_ID)) {
                mVideoId = args.getString(KEY_VIDEO_ID);
            } else {
                finish();
            }
        } else {
            finish();
        }


        // The embed player needs JavaScript. WebViewClient keeps navigation inside this WebView
        // instead of handing it to an outside browser, and WebChromeClient handles the page's
        // browser-UI requests.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        // The transparent background lets the layout behind the WebView show around the video.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl("http://www.youtube.com/embed/" + mVideoId + "?autoplay=1&cc_load_policy=0");

        mDetector = new GestureDetectorCompat(this, new FlingListener());
    }

    @Override
    public void onBackPressed() {
        // The result is set before closing, as finish sends the result set at that moment.
        Intent i = new Intent();
        setResult(RESULT_OK, i);

        super.onBackPressed();
        webview.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are fed to the fling detector while the default result is still returned.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.destroy();
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A fling closes the screen through onBackPressed, so it sets the same empty result.
            onBackPressed();
            return true;
        }
    }
}
