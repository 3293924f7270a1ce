/*
 * Shows a video inside a black RelativeLayout that a SurfaceView fills. play() builds a
 * MediaPlayer, prepares it asynchronously, and lets it start on its own once ready unless pause()
 * came first. The surface and the player can appear in either order, so surfaceCreated and play
 * each attach the display when the other already exists. Natural end, a player error, a failed
 * setup and the skip button all go through complete(), which frees the player and hands the
 * listener out once.
 */
package com.fenvabex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.utils.LogUtils;

/**
 * Plays a video over the game (message 90): a SurfaceView fed by a MediaPlayer, in a frame of the
 * SDK frame or full screen, with an optional skip button; reports the end (or the skip) once.
 */
public class WJMoviePlayer extends RelativeLayout implements SurfaceHolder.Callback {

    public interface OnCompleteListener {
        void onComplete(WJMoviePlayer player);
    }

    private MediaPlayer mediaPlayer;
    private OnCompleteListener listener;
    private SurfaceHolder surfaceHolder;
    /**
     * Set when preparation finishes. resume() checks it because calling start() on an unprepared
     * MediaPlayer is an illegal state.
     */
    private boolean prepared;
    /**
     * Remembers a pause that arrived before preparation ended, so onPrepared does not start the
     * video behind it.
     */
    private boolean paused;

    public WJMoviePlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Places the player at the rect (pixels of the SDK frame). */
    public void setFrame(Rect rect) {
        // For example, rect (100, 50, 740, 410) gives a 640 x 360 player whose top-left corner is
        // 100 px right and 50 px down.
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        setLayoutParams(params);
    }

    public void setFullScreen() {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Plays a file (absolute path) or an asset (other paths, "assets/" prefix allowed). */
    public void play(String path, OnCompleteListener listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (!paused) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> complete());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtils.W("video error " + what + "/" + extra + ": " + path);
            complete();
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        });
        try {
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            } else {
                // A path such as "assets/intro.mp4" becomes "intro.mp4", the name openFd expects.
                // The descriptor is closed when this block ends, after setDataSource has returned.
                try (AssetFileDescriptor fd = getContext().getAssets().openFd(path.replaceFirst("^assets/", ""))) {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.W("cannot play video " + path + ": " + e);
            // Posted rather than called, so the listener hears of the failure only after play()
            // has returned to its caller.
            post(this::complete);
        }
    }

    /** A button with the text at the rect; a click ends the video as if it had finished. */
    public void showSkipButtonOnClick(String text, Rect rect) {
        TextView skip = new TextView(getContext());
        skip.setText(text);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        skip.setOnClickListener(v -> complete());
        addView(skip, params);
    }

    public void pause() {
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        paused = false;
        if (prepared && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    private void complete() {
        releasePlayer();
        OnCompleteListener l = listener;
        // Cleared before the call, so a later completion, error or second skip click finds no
        // listener and reports nothing again.
        listener = null;
        if (l != null) {
            l.onComplete(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaches the surface that is going away; a later surfaceCreated attaches the new
            // one.
            mediaPlayer.setDisplay(null);
        }
    }
}
