/*
 * Plays a video named by the launching intent's video_path extra on a SurfaceView through a
 * MediaPlayer, with a seek bar, time labels, a sliding navigation bar, a controller strip that
 * hides itself, and error dialogs that close the activity. The activity is itself the listener for
 * the player, the surface, the seek bar, surface taps and the hide animation, so these callbacks
 * share state through its fields. surfaceCreated builds the player once and starts asynchronous
 * preparation. onPrepared then sizes the seek bar in seconds, restores any saved position, starts
 * playback with a once-a-second ProgressTimerTask, and shows the controller. Surface loss pauses
 * and reattaches the player, and onDestroy releases it.
 */
package com.garvirio.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.player.tasks.DialogExitListener;
import app.player.tasks.AnimationDelayTask;
import app.player.tasks.ProgressTimerTask;
import video.player.common.R;
import app.player.tasks.ShowDialogTask;

import java.util.Timer;

public class ExternalVideoActivity extends Activity implements OnSeekBarChangeListener, OnSeekCompleteListener, OnCompletionListener, OnBufferingUpdateListener, SurfaceHolder.Callback, OnPreparedListener, OnClickListener, AnimationListener, OnErrorListener {

    public Button bt_fullscreen;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    /**
     * Runs ProgressTimerTask once a second on the Timer's own background thread; onPrepared and
     * user drags create it, and onSeekComplete, onCompletion and onDestroy cancel whichever one it
     * holds.
     */
    public Timer progressTimer;
    public SeekBar seekBar;
    public TextView lengthLabel;
    public TextView playedLabel;
    public Button playButton;
    public Button closeButton;
    public Button topPlayButton;
    public LinearLayout controllerLayout;
    /**
     * Static, so its value is kept across instances of this activity in the same process; onCreate
     * reads it to pick the fullscreen button's icon.
     */
    public static boolean fullscreen;
    /**
     * Its listener is this activity, whose onAnimationStart hides controllerLayout as soon as the
     * animation begins.
     */
    public Animation hideAnimation;
    public ImageView pauseIndicator;
    public ProgressBar waitProgress;
    public View navBar;
    /**
     * Playback position in milliseconds to restore, read from the saved state's pos key; -1 means
     * none, and onPrepared resets it to -1 once it has seeked there.
     */
    public int savedPosition = -1;
    /**
     * Guards surfaceCreated so the player is built and prepared only once; later surfaces are just
     * attached to the existing player.
     */
    public boolean playerCreated = false;
    public Activity host;
    public boolean windowedMode = false;
    public View clearOverlay;
    /**
     * Set in onPrepared; until then progress, buffering and user seek events skip their work.
     */
    public boolean prepared = false;
    /**
     * Set when playback was paused because the surface went away, so it restarts on the new one.
     */
    private boolean resumeAfterSurface = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // pos holds the millisecond position written by onSaveInstanceState, so a recreated
        // activity resumes there once the video is prepared.
        if (savedInstanceState != null)
            savedPosition = savedInstanceState.getInt("pos");

        // Theme and window features must be set before super.onCreate and setContentView build the
        // window decor, which is why these calls come first.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // windowed mode keeps the status bar, otherwise the activity is fullscreen
        if (windowedMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // get the layout
        setContentView(R.layout.video_view_m_plus);

        host = this;

        // close button
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get reference to navigation bar
        navBar = findViewById(R.id.navBar);
        // Moves the bar last in its parent's drawing order so it is drawn above its sibling views.
        navBar.bringToFront();

        // get reference to fullscreen button
        bt_fullscreen = (Button) findViewById(R.id.bt_fullscreen);
        bt_fullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!fullscreen) {
                    // Landscape is requested only when entering fullscreen; leaving fullscreen
                    // just resizes the surface.
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    bt_fullscreen.setBackgroundResource(R.drawable.full_screen_exit);
                    fullscreen = true;
                    // zeroSize false sizes the surface from the display metrics and the video's
                    // aspect ratio; see fitVideoToScreen.
                    fitVideoToScreen(ExternalVideoActivity.this, true, surfaceView, false);
                } else {
                    bt_fullscreen.setBackgroundResource(R.drawable.full_screen_alt);
                    fullscreen = false;
                    fitVideoToScreen(ExternalVideoActivity.this, false, surfaceView, false);
                }

            }
        });

        // get reference to top play button
        topPlayButton = (Button) findViewById(R.id.bt_play);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                topPlayButton.setBackgroundResource(R.drawable.pause);
            } else {
                topPlayButton.setBackgroundResource(R.drawable.play);
            }
        }

        topPlayButton.setBackgroundResource(R.drawable.pause);
        topPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pauseIndicator.setVisibility(View.VISIBLE);
                        topPlayButton.setBackgroundResource(R.drawable.play);
                    } else {
                        if (savedPosition != -1) {
                            mediaPlayer.seekTo(savedPosition);
                        }
                        mediaPlayer.start();
                        pauseIndicator.setVisibility(View.GONE);
                        topPlayButton.setBackgroundResource(R.drawable.pause);
                    }
                }
            }
        });

        // The icon follows the static fullscreen flag, which may already be true from an earlier
        // instance.
        if (!fullscreen) {
            bt_fullscreen.setBackgroundResource(R.drawable.full_screen_alt);
        } else {
            bt_fullscreen.setBackgroundResource(R.drawable.full_screen_exit);
        }

        controllerLayout = (LinearLayout) findViewById(R.id.linearLayoutMediaController);
        // Starts hidden. The first tap on the surface shows it, and AnimationDelayTask then
        // starts the hide animation.
        controllerLayout.setVisibility(View.GONE);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.disapearing);
        hideAnimation.setAnimationListener(this);

        pauseIndicator = (ImageView) findViewById(R.id.imageViewPauseIndicator);
        pauseIndicator.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying())
                pauseIndicator.setVisibility(View.VISIBLE);
        }

        playedLabel = (TextView) findViewById(R.id.textViewPlayed);
        lengthLabel = (TextView) findViewById(R.id.textViewLength);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewFrame);
        surfaceView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickability is switched off after it;
        // onPrepared turns it back on, and surface taps are ignored until the video is prepared.
        surfaceView.setClickable(false);

        seekBar = (SeekBar) findViewById(R.id.seekBarProgress);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);

        waitProgress = (ProgressBar) findViewById(R.id.progressBarWait);
        clearOverlay = this.findViewById(R.id.clearTransparent);
        // The overlay stays up until onProgressChanged sees progress above zero after preparation.
        clearOverlay.setVisibility(View.VISIBLE);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer type was needed for MediaPlayer output on old platform versions; newer
        // versions set the type themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // This is the same bt_play view as topPlayButton, and a view keeps only its latest click
        // listener, so the handler set below is the one that runs for that button.
        playButton = (Button) findViewById(R.id.bt_play);
        playButton.setBackgroundResource(R.drawable.pause);
        playButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pauseIndicator.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.play);
                    // Pausing slides navBar from one bar height above its place down to its
                    // resting position and makes it visible as the slide starts; for a 120 px bar
                    // that is y = -120 to 0 over 200 ms.
                    Animation a = new TranslateAnimation(0, 0, -navBar.getHeight(),
                            0);
                    a.setDuration(200);
                    a.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            navBar.setVisibility(View.VISIBLE);
                        }
                    });

                    navBar.startAnimation(a);

                } else {
                    mediaPlayer.start();

                    pauseIndicator.setVisibility(View.GONE);
                    playButton.setBackgroundResource(R.drawable.pause);
                    // Resuming runs the reverse slide, 0 to -height, and hides the bar when the
                    // slide begins.
                    Animation a = new TranslateAnimation(0, 0, 0,
                            -navBar.getHeight());
                    a.setDuration(200);
                    a.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            navBar.setVisibility(View.INVISIBLE);
                        }
                    });

                    navBar.startAnimation(a);
                }
            }
        });

    }

    /**
     * Only taps on the video surface are handled here. A tap while the controller is hidden just
     * shows it and starts AnimationDelayTask; a tap while it is shown toggles pause and play and
     * slides the nav bar the same way the play button does.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.surfaceViewFrame) {

            if (controllerLayout.getVisibility() == View.GONE) {
                controllerLayout.setVisibility(View.VISIBLE);
                new Thread(new AnimationDelayTask(this)).start();
            } else {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The pause icon stays hidden while the buffering spinner is showing, so
                        // the icon does not sit over the spinner.
                        if (waitProgress.getVisibility() == View.GONE)
                            pauseIndicator.setVisibility(View.VISIBLE);

                        playButton.setBackgroundResource(R.drawable.play);
                        Animation a = new TranslateAnimation(0, 0, -navBar.getHeight(),
                                0);
                        a.setDuration(200);
                        a.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                navBar.setVisibility(View.VISIBLE);
                            }
                        });

                        navBar.startAnimation(a);
                    } else {
                        // savedPosition is cleared once onPrepared has used it, so resuming from
                        // pause keeps the current position.
                        if (savedPosition != -1) {
                            mediaPlayer.seekTo(savedPosition);
                        }
                        mediaPlayer.start();

                        pauseIndicator.setVisibility(View.GONE);
                        playButton.setBackgroundResource(R.drawable.pause);
                        Animation a = new TranslateAnimation(0, 0, 0,
                                -navBar.getHeight());
                        a.setDuration(200);
                        a.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                navBar.setVisibility(View.INVISIBLE);
                            }
                        });

                        navBar.startAnimation(a);
                    }
                }
            }
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Hiding at the start rather than the end makes the controller disappear as soon as
     * AnimationDelayTask starts the animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        controllerLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the current position in milliseconds under pos, or 0 when there is no player;
     * onCreate reads it back into savedPosition.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mediaPlayer != null) {
            outState.putInt("pos", mediaPlayer.getCurrentPosition());
        } else {
            outState.putInt("pos", 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only while the video is playing, so a drag released while paused does
        // not move playback; the spinner shown here is hidden again in onSeekComplete.
        if (mediaPlayer.isPlaying()) {
            waitProgress.setVisibility(View.VISIBLE);
            // The bar counts seconds because onPrepared sets its max to duration / 1000, so
            // progress 75 seeks to 75000 ms.
            mediaPlayer.seekTo(seekBar.getProgress() * 1000 /* ms */);
            seekBar.getProgress();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Any progress above zero after preparation is taken as playback having begun, so the
        // startup overlay and the spinner are removed.
        if (progress > 0 && prepared) {
            clearOverlay.setVisibility(View.INVISIBLE);
            waitProgress.setVisibility(View.GONE);
        }

        if (fromUser && prepared) {
            this.seekBar.setProgress(progress);

            // Runs ProgressTimerTask at once and then every 1000 ms. onSeekComplete cancels the timer
            // this field holds.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = new Timer("progress Updater");
            progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 1000);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

        // Buffering percent is converted to seconds to match the seek bar's scale; 40 % of a
        // 150000 ms video gives 0.4 × 150000 = 60000 ms, so secondary progress becomes 60.
        if (prepared) {
            try {
                float currentFloat = ((float) percent) / 100.0f;
                int currentPosition = (int) (currentFloat * (float) arg0.getDuration());
                currentPosition = currentPosition / 1000;
                seekBar.setSecondaryProgress(currentPosition);
            } catch (Exception e) {

                // A failure here shows a non-cancellable dialog whose only button dismisses it and
                // finishes the activity; runOnUiThread posts the show to the UI thread whichever
                // thread this callback arrives on.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.video_problem_title);
                alertDialog.setMessage(R.string.video_problem_message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.video_close_alerte, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.show();
                    }
                });

            }
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer arg0) {
        // Hides the spinner shown in onStopTrackingTouch and stops whatever timer progressTimer
        // currently holds.
        waitProgress.setVisibility(View.GONE);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

        // The activity finishes at the end of playback in every case; the dialog is posted only if
        // cancelling the timer throws.
        try {

            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } catch (Exception e) {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.video_problem_title);
            alertDialog.setMessage(R.string.video_problem_message);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.video_close_alerte, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                }
            });

        }
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Any player error hides the spinner and shows a non-cancellable dialog whose button
        // closes the activity.
        waitProgress.setVisibility(View.GONE);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.video_problem_title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.video_problem_message);
        alertDialog.setPositiveButton(R.string.video_close_alerte, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, which would finish the activity before the dialog is seen.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released, so no further ProgressTimerTask
        // runs are scheduled.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        try {
            if (mediaPlayer != null) {
                // reset then release frees the player; failures are only logged, and the field is
                // cleared afterwards so later null checks skip it.
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Pads a value to two digits: 0 gives 00, 7 gives 07 and 42 gives 42; values of 100 or more
     * are returned in full.
     */
    public final String twoDigits(int number) {
        if (number == 0) {
            return "00";
        } else if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Splits a second count into hours, minutes and seconds; 3725 gives 1 h, (3725 % 3600) / 60 =
     * 2 min and 5 s, shown as 01 : 02 : 05, and hours are not capped, so 360000 gives 100 : 00 :
     * 00.
     */
    public final String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds % 3600) / 60;
        int hours = totalSeconds / 3600;

        return twoDigits(hours) + " : " + twoDigits(minutes) + " : " + twoDigits(seconds);
    }

    // SURFACE METHOD

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // On the first surface this builds the player, registers this activity for the prepared,
        // completion, buffering, seek and error callbacks, and starts async preparation, which
        // onPrepared continues. Later surfaces only reattach the existing player and restart it if
        // surfaceDestroyed had paused it.
        if (playerCreated == false) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnErrorListener(this);
            // reset leaves the new player in the idle state that setDataSource requires.
            mediaPlayer.reset();

            String videoPath = getIntent().getStringExtra("video_path");
            if (videoPath != null) {
                // A missing extra or the literal VIDEO_URI skips both setDataSource and
                // prepareAsync, so no preparation runs and onPrepared is not called for this
                // player.
                if (!videoPath.equals("VIDEO_URI")) {
                    try {
                        mediaPlayer.setDataSource(videoPath);
                        mediaPlayer.prepareAsync();

                    } catch (Exception e) {
                        System.out.println(e);
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.video_problem_title);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(R.string.video_problem_message);
                        alertDialog.setPositiveButton(R.string.video_close_alerte, new DialogExitListener(this));
                        runOnUiThread(new ShowDialogTask(this, alertDialog));
                    }
                }
            }

            // The display is attached here, inside surfaceCreated, because this is when the
            // holder's surface exists; preparation may already be under way.
            mediaPlayer.setDisplay(surfaceHolder);
            playerCreated = true;
        } else if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
            if (resumeAfterSurface) {
                resumeAfterSurface = false;
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The surface is gone, so the output is detached. Only a player that was playing is paused
        // and flagged, so a video the user paused stays paused when a new surface arrives.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                resumeAfterSurface = true;
            }
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {

        try {
            // Duration is in milliseconds and the seek bar counts whole seconds; 95500 ms gives
            // 95, a max of 95 and the label 00 : 01 : 35.
            int length = (int) arg0.getDuration() / 1000;
            prepared = true;
            seekBar.setMax(length);
            lengthLabel.setText(formatTime(length));

            // On the first start this seeks to any restored position, clears savedPosition so
            // later resumes keep their place, starts playback and the once-a-second
            // ProgressTimerTask, and shows the controller until AnimationDelayTask hides it.
            if (!mediaPlayer.isPlaying()) {
                if (savedPosition != -1) {
                    mediaPlayer.seekTo(savedPosition);
                    savedPosition = -1;
                }
                mediaPlayer.start();
                progressTimer = new Timer("progress Updater");
                progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 1000);
                controllerLayout.setVisibility(View.VISIBLE);
                new Thread(new AnimationDelayTask(this)).start();
            }

            // Surface taps are accepted from here on; onCreate had disabled them.
            surfaceView.setClickable(true);
        } catch (Exception e) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.video_problem_title);
            alertDialog.setMessage(R.string.video_problem_message);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.video_close_alerte, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                }
            });

        }

    }

    /**
     * Sizes the surface to the largest box within w × h that has the video's aspect ratio. On a
     * 1920 × 1080 screen (1.78), a 640 × 480 video (1.33) gets width 1080 × 1.333 = 1440 and
     * height 1080, and a 2.35 video gets width 1920 and height 1920 / 2.35 = 817.
     */
    public static void fitVideoToScreen(ExternalVideoActivity ctxt, boolean fullscreen, SurfaceView sv, boolean zeroSize) {
        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        ctxt.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = 0;
        int w = 0;

        System.out.println("width= " + displaymetrics.widthPixels + "/height=" + displaymetrics.heightPixels);

        if (zeroSize) {
            h = 0;
            w = 0;
        } else {
            if (fullscreen) {
                w = displaymetrics.widthPixels;
                h = displaymetrics.heightPixels;
            } else {
                w = displaymetrics.widthPixels;
                h = displaymetrics.heightPixels;
            }
        }

        float fVideoWidth = 0;
        float fVideoHeight = 0;

        // Without a player the screen's own size is used, so both ratios are equal and the surface
        // takes the whole w × h.
        if (ctxt.mediaPlayer != null) {
            fVideoWidth = (float) ctxt.mediaPlayer.getVideoWidth();
            fVideoHeight = (float) ctxt.mediaPlayer.getVideoHeight();
        } else {
            fVideoWidth = (float) w;
            fVideoHeight = (float) h;
        }

        // get aspect ratio of video.
        float fAspectRatio = fVideoWidth / fVideoHeight;
        // get aspect ratio of screen.
        float scrAspectRatio = (float) w / (float) h;

        // resize video
        android.view.ViewGroup.LayoutParams video_params = sv.getLayoutParams();

        if (fAspectRatio > scrAspectRatio) {
            // width fits, height is cut.
            video_params.height = (int) (((float) w) / fAspectRatio);
            video_params.width = (int) w;
        } else {
            video_params.width = (int) (((float) h) * fAspectRatio);
            video_params.height = h;
        }
        sv.setLayoutParams(video_params);

    }
}
