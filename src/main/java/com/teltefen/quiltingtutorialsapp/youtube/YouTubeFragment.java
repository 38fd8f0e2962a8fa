/*
 * Embeds the YouTube player, plays one video from a start time, and reacts when the video ends or
 * fails. newInstance stores the video id and start milliseconds as arguments; onCreate reads them,
 * preferring saved state, and starts initialization. onInitializationSuccess keeps the player and
 * cues the video, and the state listener seeks and plays once the video has loaded. The host reads
 * the position through getMillis, and releasePlayer frees the player on destroy or error.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptActivity;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptStore;

public class YouTubeFragment extends YouTubePlayerFragment implements
        YouTubePlayer.OnInitializedListener {

    public static final String KEY_VIDEO_TIME = "KEY_VIDEO_TIME";

    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    private YouTubePlayer player;
    private int millis;

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";
    private String mVideoId;

    public static YouTubeFragment newInstance(String videoId, int millis) {
        YouTubeFragment frag =  new YouTubeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_ID, videoId);
        args.putInt(KEY_VIDEO_TIME, millis);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Saved state wins over arguments for each key separately, so after recreation the last
        // saved id and position replace the ones the fragment was created with.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VIDEO_ID))
            mVideoId = savedInstanceState.getString(KEY_VIDEO_ID);
        else if (args != null && args.containsKey(KEY_VIDEO_ID))
            mVideoId = args.getString(KEY_VIDEO_ID);

        millis = 0;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VIDEO_TIME))
            millis = savedInstanceState.getInt(KEY_VIDEO_TIME);
        else if (args != null && args.containsKey(KEY_VIDEO_TIME))
            millis = args.getInt(KEY_VIDEO_TIME);

        initialize(YOUTUBE_API_KEY, this);

    }

    /**
     * Replaces the video and start time and initializes again; this leads back to
     * onInitializationSuccess and, through onLoaded, to a seek to the new time.
     */
    public void setVideoId(String videoId, int millis) {
        mVideoId = videoId;
        this.millis = millis;
        initialize(YOUTUBE_API_KEY, this);
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

        player = youTubePlayer;

        // A new player is only cued, which loads the video without playing it, and playback then
        // starts in onLoaded after the seek. A restored player already holds its video, so it just
        // resumes.
        if (mVideoId != null) {
            if (!wasRestored) {
                player.cueVideo(mVideoId);
            } else {
                player.play();
            }
        }

        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String s) {
                // Seeking before play makes a handed-over or resumed video start at the stored
                // position rather than at zero.
                player.seekToMillis(millis);
                player.play();
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {
                if (getActivity() != null) {
                    RatingPromptStore store = RatingPromptStore.with(getActivity());

                    if (store.getShouldShowPrompt()) {
                        // Counts this watch and shows the rating prompt on every third one: a
                        // stored count of 2 gives 3, and 3 % 3 == 0 launches it, while a count of
                        // 3 gives 4 and does not.
                        int watchCount = store.getWatchCount() + 1;
                        store.incrementWatchCount();

                        if (watchCount % 3 == 0) {

                            Intent i = new Intent(getActivity(), RatingPromptActivity.class);
                            getActivity().startActivity(i);
                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                    // The host activity closes at the end of every video, whether or not a prompt
                    // was started.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.e("YouTubeFragment", errorReason.toString());
                // Releasing first leaves player null, so getMillis returns 0 to any back handling
                // that asks for the position.
                releasePlayer();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable failures show the library's error dialog with request code
        // RECOVERY_DIALOG_REQUEST; all other failures only show the error text as a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = errorReason.toString();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns 0 when there is no player or when the player throws IllegalStateException, so
     * callers always get a number.
     */
    public int getMillis() {
        int millis = 0;
        if (player != null) {
            try {
                millis = player.getCurrentTimeMillis();
            } catch (IllegalStateException e) {
                millis = 0;
            }
        }
        return millis;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO_ID, mVideoId);
        // The time is saved only while a player exists; without one, onCreate falls back to the
        // time in the arguments.
        if (player != null) {
            outState.putInt(KEY_VIDEO_TIME, player.getCurrentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // The listener is removed before release so that no callbacks reach a released
                // player; player is cleared only when release succeeds.
                player.setPlayerStateChangeListener(null);
                player.release();

                player = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
