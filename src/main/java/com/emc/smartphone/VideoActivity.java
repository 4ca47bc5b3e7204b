/*
 * Plays a video full screen with a title, a close button and a media controller that carries an
 * extra toggle for hiding the overlay. The source is a local .mp4 in the app data folder when a
 * "filename" extra is given; otherwise it is a remote intro video chosen by the current language.
 * Automatic updates are disabled in onCreate and enabled again in onDestroy. The playback position
 * survives recreation through the saved instance state.
 */
package com.emc.smartphone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import common.text.StringUtils;
import app.language.AppUtils;
import app.support.LanguageManager;
import app.model.lang.Language;

import com.emc.BaseActivityStatus;

import java.io.File;

public class VideoActivity extends BaseActivityStatus {

	public RelativeLayout controlsLayout;
	public TextView titleView;
	public TextView subtitleView;
	public ProgressBar progressBar;
	public Button toggleButton;
	public Button closeButton;
	public VideoView videoView;
	/**
	 * Static, so it keeps its value across instances; the toggle reads it to decide whether the
	 * next tap hides or shows the overlay.
	 */
	public static boolean controlsHidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);
		
		AppUtils.disableAutoUpdate(getApplicationContext());
		
		// Defaults to empty; the same description text goes into both the title and the subtitle
		// views.
		String subtitle="";
		if(getIntent().hasExtra("description")){
			subtitle = getIntent().getExtras().getString("description");	
			
		}		
		
		controlsLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutControls);
		titleView = (TextView) findViewById(R.id.textViewTitreVideo);
		titleView.setText(subtitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);	
		
		subtitleView=(TextView)findViewById(R.id.textViewSousTitreVideo);
		subtitleView.setText(subtitle);
		
		closeButton = (Button) findViewById(R.id.buttonCloseVideo);		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});
		
		String path;	
		
		if(getIntent().hasExtra("filename")){ 
			String fileName = getIntent().getExtras().getString("filename");		
			// The file name gets the .mp4 extension through StringUtils.withExtension and is
			// looked up in the VideoProdEMC folder under AppUtils.pathData().
			File data = new File(AppUtils.pathData(), "VideoProdEMC");
			File videoFile = new File(data, StringUtils.withExtension(fileName, ".mp4"));
			path = videoFile.getPath();	
		} else {
			// Spanish selects the Spanish intro; every other language gets the default one.
			if (LanguageManager.getInstance().currentLanguage.equals(Language.ESPAGNOL.code)){
				path = "https://media.example/videos/intro_es.mp4";
			} else{
				path = "https://media.example/videos/intro.mp4";
			}	
		}		
		
		videoView = (VideoView) findViewById(R.id.surface_view);		
		MediaControllerWith mediaController =  new MediaControllerWith(this);
		mediaController.setAnchorView(videoView);		
		mediaController.setMediaPlayer(videoView);		
		// The spinner stays until the player is prepared and is then removed.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
			}
		});
		videoView.setMediaController(mediaController);		
		videoView.setVideoPath(path);		
	    videoView.requestFocus();
		videoView.start();
		
		// The seek runs after start, using the "pos" written by onSaveInstanceState; on a first
		// launch there is no saved state, so playback begins at the start.
		if (savedInstanceState != null) { 
			videoView.seekTo(savedInstanceState.getInt("pos"));
		} 		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.enableAutoUpdate(getApplicationContext());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 		
		outState.putInt("pos", videoView.getCurrentPosition()); 
	} 	
	
		
	/**
	 * An inner class, so its toggle can reach the activity's views and buttons.
	 */
	public class MediaControllerWith extends MediaController{
		public Context context;
		
		public MediaControllerWith(Context context) {
			super(context);
			this.context=context;
		}

		@Override
		public void setAnchorView(View view) {
			super.setAnchorView(view);		
			// Each call to setAnchorView adds a new toggle button; here it is called once, from
			// onCreate.
			toggleButton = new Button(context);
			toggleButton.setBackgroundResource(R.drawable.navicon_shown_video);			
			// Pins the toggle to the right with 5-pixel top and right margins, since layout params
			// take raw pixels.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			frameParams.gravity=Gravity.RIGHT;
			frameParams.topMargin=5;
			frameParams.rightMargin=5;
			addView(toggleButton,frameParams);
			
			toggleButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(controlsHidden==false){
						closeButton.setVisibility(View.GONE);
						controlsLayout.setVisibility(View.GONE);
						titleView.setVisibility(View.GONE);
						toggleButton.setBackgroundResource(R.drawable.navicon_hiding_video);
						controlsHidden =true;
					}else{
						closeButton.setVisibility(View.VISIBLE);
						controlsLayout.setVisibility(View.VISIBLE);
						titleView.setVisibility(View.VISIBLE);
						toggleButton.setBackgroundResource(R.drawable.navicon_shown_video);
						controlsHidden =false;
					}
				}				
			});
		}
	}
}
