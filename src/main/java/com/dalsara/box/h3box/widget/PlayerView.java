/*
 * The constructor adds a full-size SurfaceView to the root view, then a full-size ImageView on top
 * of it, and wires the player's callbacks. Playback is a small state machine kept in flags:
 * setPlaySource resets and stores a path, startPlay sets the data source and prepares
 * asynchronously, and the prepared listener starts playback if a start is still wanted. pausePlay,
 * onPause and onResume clear or remember that wish, errors return the player to unprepared, and
 * onDestroy releases the player and removes both views.
 */
package com.dalsara.box.h3box.widget;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one source through an AndroidMediaPlayer on a SurfaceView that it adds, with a thumbnail
 * above it, into the root view. It shows no controls of its own. The end of playback reaches the
 * info listener as STATE_COMPLETED. After onDestroy every call does nothing.
 */
public class PlayerView {
    private static final String TAG = PlayerView.class.getSimpleName();
    /**
     * Sent as what to the info listener on completion; listeners can tell completion apart from
     * the player's own info codes only by this value.
     */
    public static final int STATE_COMPLETED = 336;

    private final ViewGroup root;
    private final SurfaceView surfaceView;
    private final ImageView thumbnail;
    /**
     * One player serves the view's whole life; resetSource returns it to idle so a new source can
     * be set.
     */
    private final IMediaPlayer player = new AndroidMediaPlayer();
    private IMediaPlayer.OnInfoListener onInfoListener;
    private String playSource;
    /**
     * preparing means prepareAsync is running, and prepared means the player can start, pause and
     * seek; the code never has both true at once.
     */
    private boolean preparing;
    private boolean prepared;
    // startPlay came while the source was still preparing
    private boolean playWhenPrepared;
    /**
     * Set by onPause when playback was running or pending, and consumed by the next onResume.
     */
    private boolean resumeOnResume;
    /**
     * Set once by onDestroy; it guards every call that would otherwise touch the released player.
     */
    private boolean released;

    public PlayerView(Activity activity, View rootView) {
        root = (ViewGroup) rootView;
        surfaceView = new SurfaceView(activity);
        thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so it draws over the surface until startPlay hides it.
        root.addView(thumbnail, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!released) {
                    // The display is attached whenever the surface exists, whatever the prepare
                    // state; without it, video frames have nowhere to go.
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Removing the surface in onDestroy fires this after release, so the check keeps
                // the released player untouched.
                if (!released) {
                    player.setDisplay(null);
                }
            }
        });
        player.setOnPreparedListener(mp -> {
            preparing = false;
            prepared = true;
            // Plays only if no pause or reset cleared the wish during preparation; otherwise the
            // player stays prepared and waits for startPlay.
            if (playWhenPrepared) {
                startPlay();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onInfoListener != null) {
                // extra is always 0 for this code.
                onInfoListener.onInfo(mp, STATE_COMPLETED, 0);
            }
        });
        // Returns false when no listener is set.
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error " + what + "/" + extra + ": " + playSource);
            // The flags are cleared but playSource stays, so a later startPlay prepares the same
            // path again from scratch. With Android's MediaPlayer, returning true keeps the
            // completion callback from following the error.
            resetSource();
            return true;
        });
    }

    /**
     * The surface always fills the root view, which is what type 0 asks for.
     */
    public PlayerView setScaleType(int scaleType) {
        return this;
    }

    // There is no menu, control bar or touch handling to hide or forbid.
    public PlayerView hideMenu(boolean hide) {
        return this;
    }

    public PlayerView hideAllUI() {
        return this;
    }

    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        // The listener is called at once, and a null listener throws a NullPointerException here.
        listener.onShowThumbnail(thumbnail);
        return this;
    }

    public PlayerView setPlaySource(String path) {
        if (!released) {
            // Resetting first drops any prepared or preparing earlier source, so the next
            // startPlay prepares this path.
            resetSource();
            playSource = path;
        }
        return this;
    }

    public PlayerView setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        return this;
    }

    /**
     * Starts or resumes playback. The first call prepares the source and plays once it is ready.
     */
    public PlayerView startPlay() {
        if (released) {
            return this;
        }
        // Example: calling setPlaySource, then startPlay twice before preparation ends, makes the
        // first call start prepareAsync and the second only set playWhenPrepared again. The
        // prepared listener then calls startPlay, which takes this branch.
        if (prepared) {
            playWhenPrepared = false;
            player.start();
            // The thumbnail hides only when playback really starts, so it covers the blank surface
            // during preparation.
            thumbnail.setVisibility(View.GONE);
        } else if (playSource != null) {
            playWhenPrepared = true;
            // This check keeps a second call from setting the data source again, which the player
            // rejects outside the idle state.
            if (!preparing) {
                try {
                    player.setDataSource(playSource);
                    preparing = true;
                    player.prepareAsync();
                } catch (Exception e) {
                    Log.e(TAG, "cannot play " + playSource, e);
                    // Any failure of setDataSource or prepareAsync resets the player, leaving it
                    // idle for the next try.
                    resetSource();
                }
            }
        }
        return this;
    }

    public void pausePlay() {
        // Clearing the wish first also cancels a start that is waiting on preparation.
        playWhenPrepared = false;
        // isPlaying is only asked of a prepared player.
        if (prepared && !released && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        // Seeks made before preparation are dropped, not remembered.
        if (prepared && !released) {
            player.seekTo(msec);
        }
    }

    public void onPause() {
        // Computed before pausePlay, which clears playWhenPrepared, so leaving during preparation
        // still resumes on return.
        resumeOnResume = playWhenPrepared || (prepared && !released && player.isPlaying());
        pausePlay();
    }

    public void onResume() {
        if (resumeOnResume) {
            resumeOnResume = false;
            // Either resumes a prepared player or, while preparation still runs, asks again to
            // play when it ends.
            startPlay();
        }
    }

    public void onDestroy() {
        if (!released) {
            // Set before the views are removed, so the surface callbacks fired by the removal skip
            // the player.
            released = true;
            player.release();
            root.removeView(surfaceView);
            root.removeView(thumbnail);
        }
    }

    private void resetSource() {
        // reset puts the player back to idle, where a new data source may be set.
        player.reset();
        preparing = false;
        prepared = false;
        playWhenPrepared = false;
    }
}
