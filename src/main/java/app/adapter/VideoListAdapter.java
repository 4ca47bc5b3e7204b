/*
 * Lists Article2 video items, and each row's button either plays the local copy or starts a
 * download through ServiceDownloaderVideo. Download state is shared through static fields:
 * AppUtils.urlVideo and AppUtils.nameFileVideo name the download, and
 * ServiceDownloaderVideo.PROGRESS_VIDEO and currentPosition track its progress. This adapter sets
 * the first two before starting the service and zeroes the last two on cancel. On a click, the
 * button's label chooses the path, and that label reads as the read label only when the item's mp4
 * exists locally. Without a network connection, the given AlertDialog shows a warning instead.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.model.Article2;
import app.update.HashUtils;

import common.util.text.strings.StringUtils;

import com.emc.activity.ServiceDownloaderVideo;
import com.emc.model.Article;
import com.emc.smartphone.R;
import com.emc.smartphone.VideoActivity;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends ArrayAdapter<Article2> {
	public final List<Article2> items;
	public Activity activity;
	public LayoutInflater inflater;

	/**
	 * This popup is shown while a download runs and is dismissed by the cancel buttons.
	 */
	public AutoUpdatePopup popup;
	public VideoViewHolder holder;
	
	/**
	 * The intent of the last download service started from this adapter. The cancel buttons in the
	 * new-download branches stop the service with this intent.
	 */
	public Intent serviceIntent;

	/**
	 * This dialog is reused for the no-network warning, and its title, message and button are set
	 * again before each show.
	 */
	public AlertDialog dialog;

	/**
	 * The button of the row last clicked, found through the parent row of the clicked view.
	 */
	public Button button;
	public Article article;
	public String articleTitle;
	public String traiteLabel;
	
	public VideoListAdapter(AlertDialog dialog, Article article,
			int textViewResourceId, List<Article2> items,
			AutoUpdatePopup popup, Activity context, String articleTitle, String traiteLabel) {
		// The superclass gets the application context, while the inflater, view lookups and popups
		// use the activity.
		super(context.getApplicationContext(), textViewResourceId, items);
		this.items = items;
		this.activity = context;
		this.article = article;
		this.popup = popup;
		inflater = LayoutInflater.from(context);
		this.dialog = dialog;
		this.articleTitle = articleTitle;
		this.traiteLabel = traiteLabel;
	}

	@Override
	public int getCount() {
		return this.items.size();

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new VideoViewHolder();
			convertView = inflater.inflate(
					R.layout.item_list_video_details, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_list_art_mag_title);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.item_list_art_mag_date);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.item_list_art_mag_read);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.video_row);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		if (items.get(position).titre.equals("")) {
			holder.titleView.setText(activity.getApplicationContext().getString(R.string.video_reference));

		} else {
			holder.titleView.setText(items.get(position).titre);
		}

		if (items.get(position).caption.equals("")) {
			holder.dateView.setText(activity.getApplicationContext().getString(R.string.videostTitle));
		} else {
			holder.dateView.setText(items.get(position).caption);
		}
		int progressBarPosition = 0;

		if (!(AppUtils.nameFileVideo).equals(items.get(position).fileId)) {

			progressBarPosition = ServiceDownloaderVideo.PROGRESS_VIDEO;
		}
		// Every bind starts from the buy label, so a recycled row never keeps the read label of a
		// different item.
		holder.actionButton.setText(activity.getApplicationContext().getString(R.string.btn_acheter_card_art));
		// The local file is VideoProdEMC/<fileId>.mp4 under the data dir. Whether it exists is the
		// only thing that selects the read label.
		final File video = new File(StringUtils.buildFilePath(new StringBuilder()
				.append(AppUtils.pathData())
				.append("/VideoProdEMC/"), items.get(position).fileId, ".mp4"));
		if (video.exists()) {
			holder.actionButton.setText(activity.getApplicationContext().getString(R.string.btn_read_card_swipe));
		}
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AnalyticsTracker.getInstance().logScreen(
							"/3.4.6/" + traiteLabel
									+ "/" + articleTitle + "/videos/"
									+ items.get(position).caption);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started through the
				// application context rather than the activity.
				Intent in = new Intent(activity.getApplicationContext(), VideoActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// fileId is the file name passed to VideoActivity. Concatenating with "" turns a
				// null caption into the text "null".
				in.putExtra("filename", StringUtils.createBuilder("").append(items.get(position).fileId).toString());
				in.putExtra("description", "" + items.get(position).caption);
				RelativeLayout vwParentRow = (RelativeLayout) v.getParent();
				button = (Button) vwParentRow
						.findViewById(R.id.item_list_art_mag_read);
				String action = (String) holder.actionButton.getText();

				// The choice reads the text of the clicked row's button, so it follows the label
				// set in getView: the read label only when the mp4 exists.
				if ((button.getText().toString())
						.equals(activity.getApplicationContext().getString(R.string.btn_read_card_swipe))) {
					activity.getApplicationContext().startActivity(in);
				} else {
					ConnectivityManager conMan = (ConnectivityManager) activity.getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// A connection counts only when active network info exists and reports the
					// network as both available and connected.
					if (conMan.getActiveNetworkInfo() != null
							&& conMan.getActiveNetworkInfo().isAvailable()
							&& conMan.getActiveNetworkInfo().isConnected()) {
						// A nonzero PROGRESS_VIDEO is taken to mean a download is in progress. If
						// that download is for this fileId, the popup just reappears; otherwise a
						// new download replaces the static URL and name and starts the service.
						if (ServiceDownloaderVideo.PROGRESS_VIDEO != 0) {
							if (((AppUtils.nameFileVideo))
									.equals(items.get(position).fileId)) {
								// The layout is inflated into the activity's video_dialog
								// container, and auto update stays disabled while the popup is
								// open.
								View layout = inflater.inflate(
										R.layout.progress_download_video_dialog,
										(ViewGroup) activity
												.findViewById(R.id.video_dialog));
								View mainLayout = activity
										.findViewById(R.id.mainLayout);
								AppUtils.disableAutoUpdate(activity);
								popup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
								// The popup is registered as its own dismiss listener, and
								// dismissListener, set next, holds the step that turns auto update
								// back on.
								popup.setOnDismissListener(popup);
								popup.dismissListener = new AutoUpdatePopup.DismissListener() {

											@Override
											public void onDismiss() {
												AppUtils.enableAutoUpdate(activity);

											}
										};
								// Cancel re-enables the bound button, closes the popup, stops the
								// service and zeroes the shared progress, so the next click starts
								// a new download.
								Button cancel = (Button) layout
										.findViewById(R.id.cancel);
								cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										holder.actionButton.setEnabled(true);
										popup.dismiss();
										activity.getApplicationContext().stopService(new Intent(
												activity.getApplicationContext(), ServiceDownloaderVideo.class));
										ServiceDownloaderVideo.PROGRESS_VIDEO = 0;
										ServiceDownloaderVideo.currentPosition = 0;
									}
								});
							}

							else {
								try {
									// The URL is fileUrl + "&" + getCk() + "=" + hash + "&" +
									// getFile(). The hash is taken over getPrKe() plus the article
									// id.
									String hashKey = HashUtils
											.generateHashKey(AppUtils.getPrKe()
													+ article.id);
									AppUtils.urlVideo = items.get(position).fileUrl
											+ "&"
											+ AppUtils.getCk()
											+ "="
											+ hashKey
											+ "&"
											+ AppUtils.getFile();
									// Setting nameFileVideo to this fileId means a later click on
									// the same item, while progress is nonzero, reopens the popup
									// instead of downloading again. Concatenating with "" turns a
									// null fileId into "null".
									AppUtils.nameFileVideo = "" + items.get(position).fileId;

									View progressLayout = inflater.inflate(
											R.layout.progress_download_video_dialog, null);
									View mainLayout = activity.findViewById(R.id.mainLayout);

									ProgressBar progressBar = (ProgressBar) progressLayout
											.findViewById(R.id.progressBar);

									progressBar.setProgress(0);
									popup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0,
											0);
									Button cancel = (Button) progressLayout
											.findViewById(R.id.cancel);
									cancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											holder.actionButton.setEnabled(true);
											popup.dismiss();
											activity.getApplicationContext().stopService(serviceIntent);
											ServiceDownloaderVideo.PROGRESS_VIDEO = 0;
											ServiceDownloaderVideo.currentPosition = 0;

										}

									});
									// The intent is built after the cancel listener is set up. The
									// listener reads the field only when clicked, so it stops this
									// new service.
									serviceIntent = new Intent(activity.getApplicationContext(),
											ServiceDownloaderVideo.class);
									activity.getApplicationContext().startService(serviceIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						} else {
							// With no progress recorded, the new-download steps run here: the URL
							// and name are set, the popup is shown and the service is started.
							try {
								String hashKey = HashUtils.generateHashKey(AppUtils
										.getPrKe() + article.id);
								AppUtils.urlVideo = items.get(position).fileUrl
										+ "&" + AppUtils.getCk() + "=" + hashKey
										+ "&" + AppUtils.getFile();
								AppUtils.nameFileVideo = "" + items.get(position).fileId;

								View progressLayout = inflater
										.inflate(
												R.layout.progress_download_video_dialog,
												null);
								View mainLayout = activity
										.findViewById(R.id.mainLayout);

								ProgressBar progressBar = (ProgressBar) progressLayout
										.findViewById(R.id.progressBar);

								progressBar.setProgress(0);
								popup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
								Button cancel = (Button) progressLayout
										.findViewById(R.id.cancel);
								cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										holder.actionButton.setEnabled(true);
										popup.dismiss();
										activity.getApplicationContext().stopService(serviceIntent);
										ServiceDownloaderVideo.PROGRESS_VIDEO = 0;
										ServiceDownloaderVideo.currentPosition = 0;

									}

								});
								serviceIntent = new Intent(activity.getApplicationContext(),
										ServiceDownloaderVideo.class);
								activity.getApplicationContext().startService(serviceIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					} else {
						// Without a connection, only this warning appears, and its OK button just
						// dismisses the dialog.
						dialog.setTitle(activity.getApplicationContext().getString(R.string.stop_title_warning));
						dialog.setMessage(activity.getApplicationContext()
								.getString(R.string.stop_dialog_no_wifi));
						dialog.setButton(activity.getApplicationContext().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {

										dialog.dismiss();
									}
								});

						dialog.show();
					}

				}

			}
		});

		return convertView;
	}

	/**
	 * Holds the row views in the tag. rowLayout is looked up, but this adapter never styles it.
	 */
	public class VideoViewHolder {

		public TextView titleView;
		public TextView dateView;
		public Button actionButton;
		public RelativeLayout rowLayout;
	}
}
