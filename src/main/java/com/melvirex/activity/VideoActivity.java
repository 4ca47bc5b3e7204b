/*
 * Reuses ExternalVideoActivity for playback and, once its onCreate has run, copies three of its
 * views and its hide animation into public fields under other names.
 */
package com.melvirex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirio.videoplayer.ExternalVideoActivity;

/**
 * Plays the video of a push: ExternalVideoActivity (same "video_path" extra), its views also
 * under the names that the helpers of app.push.activity read.
 */
public class VideoActivity extends ExternalVideoActivity {

    public ProgressBar progressBar;
    public TextView durationText;
    public View overlayView;
    public Animation animation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are references copied once, after the parent's onCreate has run. If the parent
        // later replaces one of those objects, the field here still points to the old one.
        progressBar = seekBar;
        durationText = playedLabel;
        overlayView = controllerLayout;
        animation = hideAnimation;
    }
}
