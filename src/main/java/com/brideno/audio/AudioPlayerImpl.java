/*
 * Plays one audio source at a time through a single shared MediaPlayer and reports its state to
 * the row listener set last. play() tears down the previous player, tells the old row to drop its
 * controls and forgets it, then prepares the new source asynchronously; every other control is
 * ignored until onPrepared sets prepared. While audio plays, a Runnable on the main-thread Handler
 * pushes the percent position to the listener once a second, and pause, completion, error and
 * release cancel it. The caller should set the row's listener after play(), because play() clears
 * it.
 */
package com.brideno.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Locale;

/**
 * The app's one audio player, over android.media.MediaPlayer. It holds one audio at a time and
 * reports to the single FeedBackAudio last set (the row showing the controls).
 */
public class AudioPlayerImpl {
    /**
     * Skip distance of forward() and backward(), in milliseconds (15 seconds).
     */
    private static final int STEP_MS = 15000;
    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static AudioPlayerImpl instance;

    /**
     * Bound to the main looper, so progress ticks run on the UI thread where the listener updates
     * its views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release(); position, duration, seek and resume
     * read the player only while it is true.
     */
    private boolean prepared;
    private IAudio audio;
    private FeedBackAudio feedBackAudio;

    /**
     * Each run reports progress and schedules the next run one second later only while audio is
     * playing, so pausing or finishing ends the loop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Lazy creation with no locking; the callers are expected to be on the main thread.
     */
    public static AudioPlayerImpl getInstance() {
        if (instance == null) {
            instance = new AudioPlayerImpl();
        }
        return instance;
    }

    /**
     * Stops the audio held so far (its row is told to drop its controls) and starts r once the
     * player is prepared. False when r's source cannot be set.
     */
    public boolean play(IAudio r) {
        // Releases the old player and cancels its progress ticks before a new MediaPlayer replaces
        // it.
        release();
        if (feedBackAudio != null) {
            // The row of the audio being replaced hears it is interrupted, and is then forgotten
            // so later callbacks of the new audio do not reach it.
            feedBackAudio.onInteruptProgressBar();
            feedBackAudio = null;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(r.getUrlPlay());
        } catch (IOException e) {
            e.printStackTrace();
            // On a bad source nothing is left held: player is null, audio stays null and play
            // reports false.
            release();
            return false;
        }
        // Set only once the source is accepted, so isPlaying(id) matches the new audio from here
        // on, even before it is prepared.
        audio = r;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before start() so the progress ticks posted below see isPlaying() as true.
                prepared = true;
                mp.start();
                if (feedBackAudio != null) {
                    feedBackAudio.onStart();
                }
                handler.post(progress);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The ticks stop at the end; the last reported percent stays as it was.
                handler.removeCallbacks(progress);
                if (feedBackAudio != null) {
                    feedBackAudio.completed();
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                updateProgress();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (feedBackAudio != null) {
                    feedBackAudio.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                release();
                return true;
            }
        });
        // Returns at once; playback starts in onPrepared, and a failure arrives through the error
        // listener.
        player.prepareAsync();
        return true;
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
        }
        player = null;
        prepared = false;
        audio = null;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progress);
            if (feedBackAudio != null) {
                feedBackAudio.onPauseMp3();
            }
        }
    }

    public void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
            if (feedBackAudio != null) {
                feedBackAudio.onResumeMp3();
            }
            handler.post(progress);
        }
    }

    public void forward() {
        // Clamped to the duration: at 50000 of 60000 ms it seeks to min(65000, 60000) = 60000.
        seekTo(Math.min(getPositionAudio() + STEP_MS, getTotalTimeAudio()));
    }

    public void backward() {
        // Clamped at the start: at 10000 ms it seeks to max(-5000, 0) = 0.
        seekTo(Math.max(getPositionAudio() - STEP_MS, 0));
    }

    /**
     * Position in milliseconds, the unit of getTotalTimeAudio(); the row hears of it once the
     * player has moved.
     */
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    private void updateProgress() {
        final int total = getTotalTimeAudio();
        // A zero duration (unprepared, or unknown) sends nothing, which avoids dividing by zero;
        // 30000 ms of 120000 ms gives 25.0.
        if (feedBackAudio != null && total > 0) {
            feedBackAudio.onSeekToPercent(getPositionAudio() * 100f / total);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * Whether the player holds the audio with this id, playing or paused.
     */
    public boolean isPlaying(String id) {
        // Compares the held audio's download id, not the player state, so a paused or
        // still-preparing audio counts.
        return audio != null && audio.getDownloadId().equals(id);
    }

    public IAudio getAudio() {
        return audio;
    }

    public void setFeedBackAudio(FeedBackAudio feedBackAudio) {
        this.feedBackAudio = feedBackAudio;
    }

    private int getPositionAudio() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getTotalTimeAudio() {
        return prepared ? player.getDuration() : 0;
    }

    public String getStringPositionTimeAudio() {
        return format(getPositionAudio());
    }

    public String getStringTotalTimeAudio() {
        return format(getTotalTimeAudio());
    }

    /**
     * Whole seconds as minutes:seconds, truncating: 125999 ms gives s = 125, so "02:05"; 100
     * minutes or more prints three minute digits.
     */
    private static String format(int ms) {
        final int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * The player calls every method of this interface except onSeekTo, each on the listener last
     * set.
     */
    public interface FeedBackAudio {
        void onSeekTo(float percent);

        void onSeekToPercent(float percent);

        void onInteruptProgressBar();

        void onPauseMp3();

        void onResumeMp3();

        void onError();

        void completed();

        void onStart();
    }
}
