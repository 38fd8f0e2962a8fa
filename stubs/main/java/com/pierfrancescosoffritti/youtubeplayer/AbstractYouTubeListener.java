// Stand-in for android-youtube-player's AbstractYouTubeListener: player events with empty defaults.
package com.pierfrancescosoffritti.youtubeplayer;

public abstract class AbstractYouTubeListener {

    public void onReady() {
    }

    public void onStateChange(int state) {
    }
}
