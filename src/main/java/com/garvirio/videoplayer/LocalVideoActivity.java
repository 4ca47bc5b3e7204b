/*
 * Plays a video packaged in the app, chosen by the idVideo resource id extra, in a full-screen
 * VideoView with the platform MediaController attached. The view is stretched to the display size.
 * Each touch on it slides navBar in or out, and controlsShown records which slide ran last; the
 * close button finishes the activity.
 */
package com.garvirio.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import video.player.common.R;

public class LocalVideoActivity extends Activity {

    /**
     * False when navBar was last slid out; the touch handler flips it after starting each slide.
     */
    public boolean controlsShown = false;
    public Button closeButton;
    public View navBar;
    public VideoView videoView;
    public class MediaControllerWith extends MediaController {
        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);
            // the controller is built without a context, so the extra button cannot be set up
            new Button(null);
            throw new NullPointerException();
        }

        protected MediaControllerWith() {
            super(null);
        }
    }

    @Override
    public void onCreate(Bundle bun){
        super.onCreate(bun);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.local_video);
        // Defaults to 0 when the extra is absent, which gives a URI ending in /0.
        int idVideo=getIntent().getIntExtra("idVideo",0);
        videoView=(VideoView) findViewById(R.id.videoView1);
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String externalVideoPath = "android.resource://" + this.getPackageName() + "/" + idVideo;
        videoView.setVideoURI(Uri.parse(externalVideoPath));
        MediaController mediaController = new MediaController(LocalVideoActivity.this);

        // The controller drives the VideoView through setMediaPlayer, and setMediaController lets
        // the VideoView show that controller.
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();


        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The cast requires the VideoView's parent to be a FrameLayout; any other parent makes
        // this line throw ClassCastException.
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) videoView
                .getLayoutParams();
        // Stretching to the raw display size makes the view cover the screen, and the margins are
        // zeroed so nothing offsets it.
        params.width = displaymetrics.widthPixels;
        params.height = displaymetrics.heightPixels;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        navBar = findViewById(R.id.navBar);
        navBar.bringToFront();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Slides navBar down from one bar height above into place; the else branch slides
                // it back up and hides it, each slide taking 200 ms.
                if (controlsShown==false) {
                    Animation a = new TranslateAnimation(0, 0, -navBar.getHeight(),
                            0);
                    a.setDuration(200);
                    a.setAnimationListener(new Animation.AnimationListener() {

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
                    controlsShown = true;

                }
                else {
                        Animation a = new TranslateAnimation(0, 0, 0,
                                -navBar.getHeight());
                        a.setDuration(200);
                        a.setAnimationListener(new Animation.AnimationListener() {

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
                    controlsShown = false;
                }
                // Returning false leaves the touch unconsumed, so VideoView still receives it and
                // shows or hides the MediaController.
                return false;
            }


        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
