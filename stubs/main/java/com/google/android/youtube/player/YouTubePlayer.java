// Stand-in for the YouTube Android Player API's YouTubePlayer: plays videos of no length, reporting its events on the main thread.
package com.google.android.youtube.player;

import android.os.Handler;

/**
 * In the YouTube Android Player API, YouTubePlayer is an interface; this stub is a concrete class.
 */
public class YouTubePlayer {

    public static final int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    public static final int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
        NO_VIDEO
    }

    private final Handler handler;
    private PlayerStateChangeListener listener;
    private String videoId;
    private int millis;
    private boolean released;

    YouTubePlayer(Handler handler) {
        this.handler = handler;
    }

    // The stand-in has no fullscreen mode of its own, so the flags change nothing.
    public void setFullscreenControlFlags(int flags) {
        checkNotReleased();
    }

    public void addFullscreenControlFlag(int flag) {
        checkNotReleased();
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkNotReleased();
        this.listener = listener;
    }

    public void cueVideo(final String videoId) {
        checkNotReleased();
        this.videoId = videoId;
        millis = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoading();
                if (listener != null) listener.onLoaded(videoId);
            }
        });
    }

    /**
     * Unlike the library's player, play reports the start and the end together in one posted task,
     * and the current time never advances.
     */
    public void play() {
        checkNotReleased();
        final boolean cued = videoId != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cued) {
                    if (listener != null) listener.onError(ErrorReason.NO_VIDEO);
                    return;
                }
                if (listener != null) listener.onVideoStarted();
                if (listener != null) listener.onVideoEnded();
            }
        });
    }

    public void seekToMillis(int millis) {
        checkNotReleased();
        this.millis = millis;
    }

    public int getCurrentTimeMillis() {
        checkNotReleased();
        return millis;
    }

    public void release() {
        released = true;
        listener = null;
    }

    private void checkNotReleased() {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
    }
}
