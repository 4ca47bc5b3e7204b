/*
 * Plays one YouTube video chosen by intent extras, under a title and a close control. onCreate
 * styles the window, fills the text views, hides the description block, keeps phones in portrait
 * and starts player initialization with this activity as listener. The library then calls either
 * onInitializationSuccess, which turns the id_video extra into an id and loads it, or
 * onInitializationFailure, which reports the error.
 */
package com.garvirio.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.player.tasks.ViewIds;
import app.player.tasks.HostActivity;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.garvirio.videoplayer.customViews.KiamatDoomsdayBoldTextView;
import com.garvirio.videoplayer.customViews.KiamatDoomsdayMediumTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.java.truelicense.obfuscate.ObfuscatedString;

public class YoutubeVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
	public YouTubePlayerView playerView;
	public YouTubePlayer player;
	public Activity activity;
	/**
	 * Start offset for loadVideo; -1 means none was restored, so playback starts from the
	 * beginning.
	 */
	public int position = -1;
	public KiamatDoomsdayMediumTextView closeButton;
	public KiamatDoomsdayBoldTextView titleView;
	public KiamatDoomsdayMediumTextView descView;
	public RelativeLayout descContainer;
	/**
	 * The size bits of screenLayout are masked out and compared, so both large and xlarge screens
	 * count as tablets.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature come before setContentView, since window features
		// must be requested before content is added.
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(HostActivity.youtube_activity_view);

		if (savedInstanceState != null)
			position = savedInstanceState.getInt("pos");

		// Initialize the playerView from the layout
		playerView = (YouTubePlayerView) findViewById(ViewIds.youtubeplayer);
		titleView = (KiamatDoomsdayBoldTextView) findViewById(ViewIds.txtTitleVideo);
		descView = (KiamatDoomsdayMediumTextView) findViewById(ViewIds.txtDescVideo);
		descContainer = (RelativeLayout) findViewById(ViewIds.txtDescContainer);
		// Prefixing an empty string yields a String even when the extra is absent, and the text
		// then reads null.
		String title = "" + getIntent().getStringExtra("title_video");
		String desc = "" + getIntent().getStringExtra("desc_video");
		titleView.setText(title);
		descView.setText(desc);


		activity = this;
		closeButton = (KiamatDoomsdayMediumTextView) findViewById(ViewIds.txtClosePlayer);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			// The description block is hidden on every launch, so its text is never shown.
			descContainer.setVisibility(View.GONE);

		if (!isTablet(getApplicationContext())) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// Initialization is asynchronous and answers through one of the callbacks below.
		playerView.initialize(new ObfuscatedString(new long[]{
				-8719487652668822907L, -7273594773212941675L, 8429782152643222927L, 1533049121008308019L,
				-9006325142088768215L, -5652625616449520237L}).toString(), YoutubeVideoActivity.this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Resolvable errors get the library's dialog with request code 1; all others get only a
		// long toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, 1).show();
		}
		else {
			String errorMessage = String.format("There was an error initializing the YouTubePlayer", errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		if (player != null) {
			player.setOnFullscreenListener(this);

			//Get id or url
			String id_video = getIntent().getStringExtra("id_video");
			String video = "";

			//If youtube link, convert to youtube video id
			if (id_video!=null && id_video.trim().length() > 0 && id_video.startsWith("http")) {
				// Group 7 is the text after a youtu.be/, v/, /u/w/, embed/ or watch? marker and an
				// optional v=, up to the next #, & or ?; a link ending watch?v=abcdefghijk&t=5
				// yields abcdefghijk.
				String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
				Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(id_video);
				boolean matchFound = matcher.matches();
				if (matchFound) {
					// Get the right YouTube video id from the match.
					id_video = matcher.group(7);
					// Only 11-character ids are kept; otherwise video stays empty and that empty
					// id is loaded.
					if (id_video != null && id_video.length() == 11) {
						video = id_video;
					}
				}
			} else if (id_video != null) {
				// Values that are not links are used as the id after trimming.
				video = id_video.trim();
			}

			if(position!=-1){
				this.player.loadVideo(video, position);
			}else{
				this.player.loadVideo(video);
			}

		}
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
