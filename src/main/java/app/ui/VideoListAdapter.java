/*
 * Lists Article2 videos with a title, a description and an action button, and handles that button
 * by playing a local copy or downloading through ServiceDownloaderVideo. Each bind gives the
 * button the zoom_video label when fileId.mp4 exists locally, and the dl_video label otherwise. A
 * click logs an analytics screen, then either starts VideoActivity or, when online, stores a URL
 * with a hash token and the file name in static AppUtils fields, shows the shared AutoUpdatePopup
 * with auto update disabled and starts the download service. Offline, it shows the error dialog.
 * The holder and downloadIntent fields are shared across rows and read by the popup's cancel
 * handlers.
 */
package app.ui;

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

import common.text.StringUtils;

import com.emc.activity.ServiceDownloaderVideo;
import com.emc.activity.VideoActivity;
import com.emc.model.Article;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends ArrayAdapter<Article2> {
    public final List<Article2> videos;
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Set on each click to the button in the clicked row; its label decides between playing and
     * downloading.
     */
    public Button activeButton;
    public Article article;
    public AutoUpdatePopup popup;
    /**
     * Intent of the download service last started here; the cancel handlers pass it to
     * stopService.
     */
    public Intent downloadIntent;
    public AlertDialog dialog;
    public String articleTitle;
    public String traiteLabel;
    /**
     * Holder of the row bound last, shared by every row; the cancel handlers re-enable this
     * holder's button, whichever row was clicked.
     */
    public VideoViewHolder holder;

    /**
     * traiteLabel and articleTitle are kept only to build the analytics screen path on click. Views
     * and strings are taken from the application context, not from the activity.
     */
    public VideoListAdapter(AlertDialog alertDialog, Article article, int resource, List<Article2> videos, AutoUpdatePopup autoUpdatePopup, Activity activity, String articleTitle, String traiteLabel) {
        // The base ArrayAdapter receives the application context, and getCount reads the same
        // videos list.
        super(activity.getApplicationContext(), resource, videos);
        this.videos = videos;
        this.activity = activity;
        this.article = article;
        this.popup = autoUpdatePopup;
        this.inflater = LayoutInflater.from(activity.getApplicationContext());
        this.dialog = alertDialog;
        this.articleTitle = articleTitle;
        this.traiteLabel = traiteLabel;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder {
        public Button button;
        public TextView description;
        public RelativeLayout layout;
        public ProgressBar progress;
        public TextView title;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            holder = new VideoViewHolder();
            view = this.inflater.inflate(R.layout.video_row, null);
            holder.title = (TextView) view.findViewById(R.id.videoTitle);
            holder.description = (TextView) view.findViewById(R.id.videoDescription);
            holder.button = (Button) view.findViewById(R.id.videoButton);
            holder.progress = (ProgressBar) view.findViewById(R.id.videoProgress);
            holder.layout = (RelativeLayout) view.findViewById(R.id.layout_item);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }
        if (position % 2 == 0) {
        }
        // An empty titre falls back to a generic title. titre must not be null, or equals
        // throws.
        if (this.videos.get(position).titre.equals("")) {
            holder.title.setText(this.activity.getApplicationContext().getString(R.string.title_idem_article));
        } else {
            holder.title.setText(this.videos.get(position).titre);
        }
        // Same fallback for the fileUrl, which must not be null either.
        if (this.videos.get(position).fileUrl.equals("")) {
            holder.description.setText(this.activity.getApplicationContext().getString(R.string.title_desc_video));
        } else {
            holder.description.setText(this.videos.get(position).fileUrl);
        }
        if (!AppUtils.nameFileVideo.equals(this.videos.get(position).fileId)) {
            int i2 = ServiceDownloaderVideo.PROGRESS_VIDEO;
        }
        // The dl_video label is set first and replaced by zoom_video only when the local file
        // exists, so a recycled row always gets the label for its own video.
        holder.button.setText(this.activity.getApplicationContext().getString(R.string.dl_video));
        // The local copy is looked for under the VideoProdEMC folder of the data path, named from
        // fileId with the .mp4 suffix.
        if (new File(StringUtils.buildPath(new StringBuilder().append(AppUtils.pathData()).append("/VideoProdEMC/"), this.videos.get(position).fileId, ".mp4")).exists()) {
            holder.button.setText(this.activity.getApplicationContext().getString(R.string.zoom_video));
        }
        // A new listener is attached on every bind; it captures the final position, so it acts on
        // the video this row shows now.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Analytics errors are caught, so they never stop playback or download. The
                    // path reads /3.4.6/traiteLabel/articleTitle/videos/fileUrl.
                    AnalyticsTracker.getInstance().logScreen("/3.4.6/" + VideoListAdapter.this.traiteLabel + "/" + VideoListAdapter.this.articleTitle + "/videos/" + VideoListAdapter.this.videos.get(position).fileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                Intent intent = new Intent(VideoListAdapter.this.activity.getApplicationContext(), VideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The filename extra is fileId, the same name used for the local .mp4 file.
                intent.putExtra("filename", StringUtils.createBuilder("").append(VideoListAdapter.this.videos.get(position).fileId).toString());
                // Concatenating with an empty string turns a null fileUrl into the text null
                // instead of a null extra.
                intent.putExtra("description", "" + VideoListAdapter.this.videos.get(position).fileUrl);
                // The fourth child of the clicked view's parent RelativeLayout is taken as the
                // row's button. A zoom_video label means the local file existed at the last bind,
                // so VideoActivity starts and no network check runs.
                VideoListAdapter.this.activeButton = (Button) ((RelativeLayout) view.getParent()).getChildAt(3);
                if (VideoListAdapter.this.activeButton.getText().equals(VideoListAdapter.this.activity.getApplicationContext().getString(R.string.zoom_video))) {
                    VideoListAdapter.this.activity.getApplicationContext().startActivity(intent);
                    return;
                }
                Context context = VideoListAdapter.this.activity.getApplicationContext();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Online means an active network exists and reports both available and connected;
                // a null active network short-circuits the check to false.
                boolean connected = connectivityManager.getActiveNetworkInfo() != null
                        && connectivityManager.getActiveNetworkInfo().isAvailable()
                        && connectivityManager.getActiveNetworkInfo().isConnected();
                if (connected) {
                    // When ServiceDownloaderVideo.PROGRESS_VIDEO is 0, a new download starts for
                    // this row; otherwise the next branches compare the stored file name with this
                    // row's fileId.
                    if (ServiceDownloaderVideo.PROGRESS_VIDEO == 0) {
                        try {
                            // The token hashes getPrKe() joined with the adapter's article id, so
                            // every row of this adapter gets the same token.
                            String hashToken = HashUtils.generateHashKey(AppUtils.getPrKe() + VideoListAdapter.this.article.id);
                            // For a fileUrl of v?id=7 the URL becomes v?id=7&, then getCk(), =,
                            // the token, & and getFile(). Both static fields are set before
                            // startService is called.
                            AppUtils.urlVideo = ((Article2) VideoListAdapter.this.videos.get(position)).fileUrl + "&" + AppUtils.getCk() + "=" + hashToken + "&" + AppUtils.getFile();
                            // nameFileVideo is later compared with fileId to recognise the row
                            // whose download is running.
                            AppUtils.nameFileVideo = "" + VideoListAdapter.this.videos.get(position).fileId;
                            View layout = VideoListAdapter.this.inflater.inflate(R.layout.downloading_content_layout, null);
                            View parent = VideoListAdapter.this.activity.findViewById(R.id.relativeLayout);
                            // Auto update is disabled before the popup shows; the dismiss callback
                            // set below turns it back on.
                            AppUtils.disableAutoUpdate(VideoListAdapter.this.activity);
                            VideoListAdapter.this.popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                            AutoUpdatePopup.DismissListener dismissListener = new AutoUpdatePopup.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    AppUtils.enableAutoUpdate(VideoListAdapter.this.activity);
                                }
                            };
                            // The popup is registered as its own OnDismissListener, and its
                            // dismissListener field gets the callback that re-enables auto update.
                            VideoListAdapter.this.popup.setOnDismissListener(VideoListAdapter.this.popup);
                            VideoListAdapter.this.popup.dismissListener = dismissListener;
                            Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel re-enables the shared holder's button, closes the
                                    // popup, stops the service through downloadIntent and then
                                    // clears the field.
                                    VideoListAdapter.this.holder.button.setEnabled(true);
                                    VideoListAdapter.this.popup.dismiss();
                                    VideoListAdapter.this.activity.getApplicationContext().stopService(VideoListAdapter.this.downloadIntent);
                                    VideoListAdapter.this.downloadIntent = null;
                                }
                            });
                            // The intent is kept in a field before startService so that a later
                            // cancel can stop the same service.
                            VideoListAdapter.this.downloadIntent = new Intent(VideoListAdapter.this.activity.getApplicationContext(), ServiceDownloaderVideo.class);
                            VideoListAdapter.this.activity.getApplicationContext().startService(VideoListAdapter.this.downloadIntent);
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else if (AppUtils.nameFileVideo.equals(VideoListAdapter.this.videos.get(position).fileId)) {
                        View layout1 = VideoListAdapter.this.inflater.inflate(R.layout.downloading_content_layout, null);
                        View parent1 = VideoListAdapter.this.activity.findViewById(R.id.relativeLayout);
                        AppUtils.disableAutoUpdate(VideoListAdapter.this.activity);
                        VideoListAdapter.this.popup.showAtLocation(parent1, Gravity.NO_GRAVITY, 0, 0);
                        AutoUpdatePopup.DismissListener dismissListener1 = new AutoUpdatePopup.DismissListener() {
                            @Override
                            public void onDismiss() {
                                AppUtils.enableAutoUpdate(VideoListAdapter.this.activity);
                            }
                        };
                        VideoListAdapter.this.popup.setOnDismissListener(VideoListAdapter.this.popup);
                        VideoListAdapter.this.popup.dismissListener = dismissListener1;
                        ((Button) layout1.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VideoListAdapter.this.holder.button.setEnabled(true);
                                VideoListAdapter.this.activity.getApplicationContext().stopService(VideoListAdapter.this.downloadIntent);
                                VideoListAdapter.this.downloadIntent = null;
                                VideoListAdapter.this.popup.dismiss();
                            }
                        });
                        return;
                    } else {
                        // Otherwise the running service is stopped first, then the URL, file name
                        // and service are set up again for this row, as in the first branch.
                        VideoListAdapter.this.activity.getApplicationContext().stopService(new Intent(VideoListAdapter.this.activity.getApplicationContext(), ServiceDownloaderVideo.class));
                        VideoListAdapter.this.downloadIntent = null;
                        try {
                            String hashToken2 = HashUtils.generateHashKey(AppUtils.getPrKe() + VideoListAdapter.this.article.id);
                            AppUtils.urlVideo = ((Article2) VideoListAdapter.this.videos.get(position)).fileUrl + "&" + AppUtils.getCk() + "=" + hashToken2 + "&" + AppUtils.getFile();
                            AppUtils.nameFileVideo = "" + VideoListAdapter.this.videos.get(position).fileId;
                            // This branch reuses the popup's own content view, whose progress bar
                            // is reset to 0 before the popup is shown again for the new file.
                            View layout2 = VideoListAdapter.this.popup.getContentView();
                            View parent2 = VideoListAdapter.this.activity.findViewById(R.id.relativeLayout);
                            AppUtils.disableAutoUpdate(VideoListAdapter.this.activity);
                            ((ProgressBar) layout2.findViewById(R.id.downloading_content_progress)).setProgress(0);
                            VideoListAdapter.this.popup.showAtLocation(parent2, Gravity.NO_GRAVITY, 0, 0);
                            AutoUpdatePopup.DismissListener dismissListener2 = new AutoUpdatePopup.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    AppUtils.enableAutoUpdate(VideoListAdapter.this.activity);
                                }
                            };
                            VideoListAdapter.this.popup.setOnDismissListener(VideoListAdapter.this.popup);
                            VideoListAdapter.this.popup.dismissListener = dismissListener2;
                            ((Button) layout2.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    VideoListAdapter.this.holder.button.setEnabled(true);
                                    VideoListAdapter.this.popup.dismiss();
                                    VideoListAdapter.this.activity.getApplicationContext().stopService(VideoListAdapter.this.downloadIntent);
                                }
                            });
                            VideoListAdapter.this.downloadIntent = new Intent(VideoListAdapter.this.activity.getApplicationContext(), ServiceDownloaderVideo.class);
                            VideoListAdapter.this.activity.getApplicationContext().startService(VideoListAdapter.this.downloadIntent);
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            return;
                        }
                    }
                }
                // Reached only when offline, since every online branch returns; the dialog gets
                // the network error title and message.
                VideoListAdapter.this.dialog.setTitle(VideoListAdapter.this.activity.getApplicationContext().getString(R.string.title_connexion_error_network));
                VideoListAdapter.this.dialog.setMessage(VideoListAdapter.this.activity.getApplicationContext().getString(R.string.title_connexion_error));
                // Its single button only dismisses the dialog.
                VideoListAdapter.this.dialog.setButton(VideoListAdapter.this.activity.getApplicationContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoListAdapter.this.dialog.dismiss();
                    }
                });
                VideoListAdapter.this.dialog.show();
            }
        });
        return view;
    }
}
