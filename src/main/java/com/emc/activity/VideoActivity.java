/*
 * Plays one video in a full-screen window with a title, a description and a close button, and
 * keeps automatic updates disabled while the screen exists. onCreate reads the "description" and
 * optional "filename" extras, picks either a local .mp4 under the app data directory or a fixed
 * remote address, sizes the VideoView and attaches MediaControllerWith, whose added button
 * switches between a framed layout and a full-display layout. The static isFullscreen flag records
 * which layout is showing. onSaveInstanceState stores the playback position under "pos", and
 * onCreate seeks back to it.
 */
package com.emc.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.base.text.helper.StringUtils;
import app.language.AppUtils;
import app.update.ConnexionCheck;

import com.emc.BaseActivityStatus;
import com.emc.R;

import java.io.File;

/**
 * The Class VideoActivity.
 */
public class VideoActivity extends BaseActivityStatus {

	/** The video view. */
	public VideoView videoView;
	
	/** The is fullscreen. */
	public static boolean isFullscreen = false;
	
	/** The fullscreen button. */
	public Button fullscreenButton;
	
	/** The info layout. */
	public RelativeLayout infoLayout;
	
	/** The title text. */
	public TextView titleText;
	
	/** The progress bar. */
	public ProgressBar progressBar;
	
	/** The description text. */
	public TextView descriptionText;
	
	/** The close button. */
	public Button closeButton;

	/* (non-Javadoc)
	 * @see com.emc.BaseActivityStatus#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayer);
		// Block auto update activity
		AppUtils.disableAutoUpdate(this.getApplicationContext());

		/** The description. */
		String description = "";
				
		if (getIntent().hasExtra("description")) {
			// getExtras() is non-null here because hasExtra just returned true.
			description = getIntent().getExtras().getString("description");
		}
		
		this.infoLayout = (RelativeLayout) this.findViewById(R.id.publibackground);
		this.titleText = (TextView) this.findViewById(R.id.producttitle);
		this.titleText.setText(description);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		this.descriptionText = (TextView) this.findViewById(R.id.product_description);
		this.descriptionText.setText(description);
		this.closeButton = (Button) this.findViewById(R.id.close_button);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		/** The path video. */
		String pathVideo = "https://video-host.example/videos/intro.mp4";

		// For a "filename" of "abc" the path becomes <pathData>/VideoProdEMC/abc.mp4; the file's
		// existence is not checked, so a missing file only shows up through the player's error
		// handling.
		if (getIntent().hasExtra("filename")) {
			final String FileName = getIntent().getExtras().getString("filename");
			File dirPres = new File(AppUtils.pathData(), "VideoProdEMC");
			File filePres = new File(dirPres, StringUtils.concat(FileName, ".mp4"));
			pathVideo = filePres.getPath();
		}

		videoView = (VideoView) this.findViewById(R.id.player);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// 572 dp is converted to pixels, so at density 2.0 the view is 1144 px tall; the margins
		// of 100 and 20 are raw pixels and are not scaled.
		params.height = (int) (572 * metrics.density);
		params.leftMargin = 100;
		params.topMargin = 20;
		params.rightMargin = 100;
		videoView.setLayoutParams(params);

		// The overridden setAnchorView creates fullscreenButton, so the anchor must be set before
		// that button is used; each further call would add another button and replace the field.
		final MediaControllerWith mediaController = new MediaControllerWith(this);
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(pathVideo);
		videoView.requestFocus();

		mediaController.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The spinner is hidden only once the media is prepared, so it stays visible if
				// preparation fails.
				progressBar.setVisibility(View.GONE);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false marks the error as unhandled, which lets VideoView fall back to
				// its default error handling.
				return false;
			}
		});

		// Playback starts before the restore below, so a recreated activity begins at 0 and then
		// jumps to the saved position.
		videoView.start();

		// Restore position from last stopping
		if (savedInstanceState != null) {
			// getInt returns 0 when "pos" is absent.
			int pos = savedInstanceState.getInt("pos");
			videoView.seekTo(pos);
		}
		
		
	}

	/**
	 * The Class MediaControllerWith.
	 */
	public class MediaControllerWith extends MediaController {

		/** The context. */
		public Context context = null;

		/**
		 * Instantiates a new media controller with.
		 *
		 * @param context the context
		 */
		public MediaControllerWith(Context context) {
			super(context);
			// The context is kept because setAnchorView needs it to build the button.
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see android.widget.MediaController#setAnchorView(android.view.View)
		 */
		@Override
		public void setAnchorView(View view) {
			super.setAnchorView(view);

			fullscreenButton = new Button(this.context);
			fullscreenButton
					.setBackgroundResource(R.drawable.video_fullscreen_button_selector);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			params.topMargin = 5;
			params.rightMargin = 5;
			addView(fullscreenButton, params);

			fullscreenButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Because isFullscreen is static, its value carries over to later instances of
					// this activity.
					if (!isFullscreen) {
						titleText.setVisibility(View.GONE);
						closeButton.setVisibility(View.GONE);
						descriptionText.setVisibility(View.GONE);
						infoLayout.setVisibility(View.GONE);
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								metrics);
						RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
								.getLayoutParams();
						// Full-display size in pixels with all margins set to zero, so the video
						// covers the screen.
						videoParams.width = metrics.widthPixels;
						videoParams.height = metrics.heightPixels;
						videoParams.leftMargin = 0;
						videoParams.topMargin = 0;
						videoParams.rightMargin = 0;
						fullscreenButton
								.setBackgroundResource(R.drawable.video_normal_screen_button_selector);
						videoView.setLayoutParams(videoParams);
						isFullscreen = true;
					} else {
						titleText.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
						descriptionText.setVisibility(View.VISIBLE);
						infoLayout.setVisibility(View.VISIBLE);
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								metrics);
						RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
								.getLayoutParams();
						videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						// The same size and margins as in onCreate, so toggling back restores the
						// initial frame.
						videoParams.height = (int) (572 * metrics.density);
						videoParams.leftMargin = 100;
						videoParams.topMargin = 20;
						videoParams.rightMargin = 100;
						videoView.setLayoutParams(videoParams);
						fullscreenButton
								.setBackgroundResource(R.drawable.video_fullscreen_button_selector);
						isFullscreen = false;
					}
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.emc.BaseActivityStatus#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Re-enables automatic updates, balancing the disableAutoUpdate call in onCreate.
		super.onDestroy();
		// Unblock auto update
		AppUtils.enableAutoUpdate(this.getApplicationContext());
	}

	/* (non-Javadoc)
	 * @see com.emc.BaseActivityStatus#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// re-run last video
		if (!AppUtils.getLastUserConnexion(this.getApplicationContext()).equals("")) {
			// Playback resumes and a connection check runs only when a last user connection is
			// recorded and fromOwnActivity is false.
			if (!fromOwnActivity) {
				videoView.start();
				new ConnexionCheck(this.getApplicationContext(), this, null, null, 
						"", null, new Handler(), false).checkConnexion();
			}
		}

		
		if (!fromOwnActivity) {
			// The stored user mail is sent only while connected; otherwise null is sent.
			if (AppUtils.getConnectedState(this.getApplicationContext()))
				AppUtils.sendParamsToMobPlus(this.getApplicationContext(), AppUtils.usermail);
			else AppUtils.sendParamsToMobPlus(this.getApplicationContext(), null);
		}

	}

	/* (non-Javadoc)
	 * @see com.emc.BaseActivityStatus#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current position in milliseconds, which onCreate reads back to seek after
		// recreation.
		outState.putInt("pos", videoView.getCurrentPosition());
	}

}
