/*
 * Plays a YouTube video, whose id comes from the launching intent's "id_video" extra, in a
 * full-screen activity with a close button. onCreate locks the current orientation and starts
 * player initialization. The success callback keeps the player, registers this activity for
 * full-screen changes and loads the video, resuming from playbackPosition when one was restored.
 * Full-screen changes hide or show the navigation bar and, on smartphones, switch the orientation.
 */
package com.melvirex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.push.PushManager;
import app.push.PushSender;
import app.res.Layouts;
import app.res.ViewIds;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;

public class YoutubeLecteurActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener{
	public YouTubePlayerView playerView ;
	public YouTubePlayer player ;
	/**
	 * -1 means no saved position; onInitializationSuccess then loads the video from its start.
	 */
	public int playbackPosition = -1 ;
	public Activity activity ;
	public View navBar ;
	public Button closeButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and title feature are set before super.onCreate and setContentView, because window
        // features must be requested before content is added.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(Layouts.youtube_player);
        
        // Only a restored bundle can supply a position; a fresh launch keeps -1.
        if(savedInstanceState != null) {
            playbackPosition = savedInstanceState.getInt("pos");
        }
        playerView = (YouTubePlayerView) findViewById(ViewIds.youtubeplayer);
        activity = YoutubeLecteurActivity.this ;
        navBar = findViewById(ViewIds.nav_bar_video) ;
        closeButton = (Button) findViewById(ViewIds.btn_close_youtube_player);
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PushManager.isAlert = 0 ;
				PushManager.dialogPushLibShowing = 0 ;
				YoutubeLecteurActivity.this.finish();
			}
		});
        // Locks whatever orientation the screen has at launch, so turning the device does not
        // rotate it; on smartphones onFullscreen may change it later.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // the push interface supplies the YouTube developer key
        playerView.initialize(((PushSender)PushManager.mPushInterface).getLabel(), this);

    }

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		
	}
	@Override
	public void onFullscreen(boolean isFullscreen) {
		// Entering full screen removes the bar from the layout and forces a smartphone to
		// landscape; leaving restores the bar and forces portrait, so a smartphone that started in
		// landscape comes back in portrait.
		if(isFullscreen == true)
		{
			navBar.setVisibility(View.GONE);
			if(CLDeviceInfoUtilities.getInstance().getDeviceType(activity).equals("Smartphone"))
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
			}	
		}
		else
		{
			navBar.setVisibility(View.VISIBLE);
			if(CLDeviceInfoUtilities.getInstance().getDeviceType(activity).equals("Smartphone"))
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
			}
		}
		
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
        
		
        if (player != null) {
        	// setFullscreenControlFlags replaces the default flags with only the custom-layout
        	// flag, so on non-smartphones the player leaves the full-screen layout to this
        	// activity.
        	if (!CLDeviceInfoUtilities.getInstance().getDeviceType(activity).equals("Smartphone"))
        		player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        	// Without this listener, onFullscreen never runs and the nav bar stays visible in full
        	// screen.
        	player.setOnFullscreenListener(this);
        	
            // For example, a restored position of 30000 starts the video 30000 milliseconds in.
            if (playbackPosition != -1) {

                player.loadVideo(this.getIntent().getStringExtra("id_video"), playbackPosition);
                
            } else {
            	player.loadVideo(this.getIntent().getStringExtra("id_video"));
            }
        }
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

}
