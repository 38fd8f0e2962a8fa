// Stand-in for android-youtube-player's YouTubePlayerView: a black frame that plays videos of no length.
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private static final int STATE_ENDED = 0;
    private static final int STATE_PLAYING = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private AbstractYouTubeListener listener;
    private String videoId;
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The stand-in needs no network, so it ignores handleNetworkEvents.
     */
    public void initialize(AbstractYouTubeListener listener, boolean handleNetworkEvents) {
        // The library's view loads its web player first; here onReady just follows on a later
        // main-thread turn.
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (YouTubePlayerView.this.listener != null) YouTubePlayerView.this.listener.onReady();
            }
        });
    }

    /**
     * The stand-in's videos have no length, so startSeconds changes nothing.
     */
    public void cueVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
    }

    /**
     * Plays the cued video, if any: it reports playing and then at once ended.
     */
    public void playVideo() {
        if (videoId == null) return;
        postState(STATE_PLAYING);
        postState(STATE_ENDED);
    }

    private void postState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStateChange(state);
            }
        });
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener fullScreenListener) {
        fullScreenListeners.add(fullScreenListener);
    }

    /**
     * Only flips the flag and tells the listeners; the library's view also stretches itself to its
     * parent's full width and height.
     */
    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            l.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            l.onYouTubePlayerExitFullScreen();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        fullScreenListeners.clear();
    }
}
