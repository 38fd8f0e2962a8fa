/*
 * Shows a YouTube video in a host screen that closes on back or on any fling and returns the
 * playback position. onCreate reads the video id and start time from the intent, adds or reuses
 * the player fragment under one tag, and sets up a gesture detector. onBackPressed puts the
 * fragment's current time into the result.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.teltefen.quiltingtutorialsapp.R;

public class YouTubeLightboxActivity extends YouTubeBaseActivity {

    public static final String KEY_FRAGMENT_TAG = "FRAGMENT_YOUTUBE";
    public static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";
    public static final String KEY_VIDEO_TIME = "KEY_VIDEO_TIME";

    private String mVideoId;
    private int millis;

    private View playerFrame;
    private YouTubeFragment playerFragment;

    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_lightbox);

        playerFrame = findViewById(R.id.playerFrame);

        // A saved time is read first, but a time in the intent, when present, overrides it.
        if (savedInstanceState != null) {
            millis = savedInstanceState.getInt(KEY_VIDEO_TIME);
        }

        Bundle args = getIntent().getExtras();

        if (args != null) {
            // finish only schedules closing, so the rest of onCreate still runs; with no id, the
            // fragment gets a null id and cues nothing.
            if (args.containsKey(KEY_VIDEO_ID)) {
                mVideoId = args.getString(KEY_VIDEO_ID);
            } else {
                finish();
            }
            if (args.containsKey(KEY_VIDEO_TIME)) {
                millis = args.getInt(KEY_VIDEO_TIME);
            }
        } else {
            finish();
        }

        FragmentManager manager = getFragmentManager();
        // Reuses a fragment kept across recreation. One restored with this activity keeps its own
        // saved video and time; only another one is given this intent's. Using the same tag in
        // replace keeps this lookup working.
        playerFragment = (YouTubeFragment) manager.findFragmentByTag("youTubePlayerFragment");

        if (playerFragment == null) {
            playerFragment = YouTubeFragment.newInstance(mVideoId, millis);
        } else if (savedInstanceState == null) {
            playerFragment.setVideoId(mVideoId, millis);
        }

        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.playerFrame, playerFragment, "youTubePlayerFragment");
        trans.commit();

        mDetector = new GestureDetectorCompat(this, new FlingListener());
    }

    @Override
    public void onBackPressed() {

        Intent i = new Intent();
        // Callers read the position under KEY_VIDEO_TIME along with RESULT_OK; when there is no
        // fragment, the extra is left out.
        if (playerFragment != null) i.putExtra(KEY_VIDEO_TIME, playerFragment.getMillis());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are fed to the fling detector, but the default result is still returned, so the
        // fling does not consume them.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Any fling the detector accepts, in any direction, closes the screen the same way
            // back does.
            onBackPressed();
            return true;
        }
    }
}
