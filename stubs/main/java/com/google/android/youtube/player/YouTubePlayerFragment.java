// Stand-in for the YouTube Android Player API's YouTubePlayerFragment: hands out a stand-in player on the main thread.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each initialization gets a fresh player: this stand-in restores no playback.
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new YouTubePlayer(handler), false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = new View(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        return screen;
    }
}
