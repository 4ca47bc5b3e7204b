/*
 * Binds a list of Article2 items into rows with a title, a caption and one action button, and
 * makes that button open the item's PDF. getView reuses row views through an ArticleViewHolder
 * kept in the view tag, alternates two row backgrounds, and fills empty titles and captions with
 * string resources. A click logs two analytics screens, then looks for the item's file in a folder
 * named from the current language and the shared article's id. A file without Crypt.sec in its
 * name opens directly in PDFViewerActivity. An encrypted file is decrypted on a background thread
 * and handed over through FragmentNavigator's stream.
 */
package app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.download.AnalyticsTracker;
import app.language.AppUtils;
import app.model.Article2;
import app.support.FragmentNavigator;
import app.support.LanguageManager;

import com.emc.activity.AppData;
import com.emc.model.Article;
import com.emc.smartphone.R;
import com.emc.util.PDFViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class ArticleListAdapter extends ArrayAdapter<Article2> {
	/**
	 * This is the list also given to the superclass. getCount and getView read it directly, by
	 * position.
	 */
	public final List<Article2> items;
	public Activity activity;
	public LayoutInflater inflater;
	/**
	 * This holds the row bound most recently. Each getView call overwrites it, so it points at the
	 * right row only during that call.
	 */
	public ArticleViewHolder holder;
	/**
	 * The parent article. Its id names the folder that holds the item files, and its titre is
	 * passed to the viewer as the PDF name.
	 */
	public Article article;
	/**
	 * articleTitle and traiteLabel are used only as segments of the analytics screen paths.
	 */
	public String articleTitle;
	public String traiteLabel;

	public ArticleListAdapter(Activity context, int textViewResourceId,
			List<Article2> items, Article article, String articleTitle, String traiteLabel) {
		super(context, textViewResourceId, items);
		this.activity = context;
		this.items = items;
		this.article = article;
		this.articleTitle = articleTitle;
		this.traiteLabel = traiteLabel;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its views are looked up once. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {

			holder = new ArticleViewHolder();
			convertView = inflater.inflate(
					R.layout.item_list_magazine_article_details, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_list_art_mag_title);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.item_list_art_mag_date);
			holder.actionButton = (Button) convertView
					.findViewById(R.id.item_list_art_mag_read);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.art_mag_row);
			convertView.setTag(holder);

		} else {

			holder = (ArticleViewHolder) convertView.getTag();
		}

		// Odd positions get row_art_mag and even ones get the zebra drawable. For example,
		// position 3 gets row_art_mag and position 0 gets the zebra drawable.
		if (position % 2 != 0) {

			holder.rowLayout.setBackgroundResource(R.drawable.row_art_mag);
		} else {

			holder.rowLayout.setBackgroundResource(R.drawable.row_art_mag_zebra);
		}

		// An empty titre falls back to a default title. A null titre would throw here.
		if (items.get(position).titre.equals("")) {

			holder.titleView.setText(activity
					.getString(R.string.article_title2));
		}

		else {
			holder.titleView.setText(items.get(position).titre);

		}

		// The caption gets the same empty-string fallback and is shown in the date view. A null
		// caption would throw here as well.
		if (items.get(position).caption.equals("")) {

			holder.dateView.setText(activity
					.getString(R.string.article_subtitle));
		} else {
			holder.dateView.setText(items.get(position).caption);
		}

		// This only picks the button label. A click runs the same open logic for downloaded and
		// undownloaded items.
		if ((items.get(position).downloaded) == true) {

			holder.actionButton.setText(activity
					.getString(R.string.btn_read_card_swipe));
		} else {
			holder.actionButton.setText(activity
					.getString(R.string.btn_acheter_card_art));

		}

		// A new listener is set on every bind, so the position it captures always matches the row
		// currently shown.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			boolean encrypted = false;
			File f;
			@Override
			public void onClick(View v) {


				try {
					// getInstance is reached through the type, so the null local is never
					// dereferenced. Each log has its own try, so a failed log does not stop the
					// file from opening.
					AnalyticsTracker tracker = null;
					tracker.getInstance().logScreen(
					
							"/3.4.6/" + traiteLabel
									+ "/" + articleTitle + "/complements/"
									+ items.get(position).titre);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					AnalyticsTracker tracker = null;
					tracker.getInstance().logScreen(
							
							"/3.4.6/" + traiteLabel
									+ "/" + articleTitle + "/complements");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception while locating or opening the file is printed, and the click then
				// does nothing more.
				try{
					// The path is the data dir, then a folder named with the current language,
					// then the article id, then the item's fileUrl as the file name.
					String path = AppUtils.pathData()+"/EMCArticleGratuit_"+LanguageManager.getInstance().currentLanguage+"/"+article.id+"/"+items.get(position).fileUrl;
					f = new File(path);
					// pdf sans encryption
					if (!f.getName().contains("Crypt.sec") && f.exists()) {
						Intent intent = new Intent(activity,PDFViewerActivity.class);
						intent.putExtra("PDF Name", article.titre);
						intent.putExtra("FILE", f);
						activity.startActivity(intent);	
					}
					else {
						// A name that already contains Crypt.sec counts as encrypted even if the
						// file is missing. Opening it then fails in the background, and the
						// Non_Disponible message is shown.
						if (f.getName().contains("Crypt.sec")) {
							encrypted = true;
						}
						else {
							// Otherwise the same path is tried with .Crypt.sec appended, e.g.
							// a.pdf becomes a.pdf.Crypt.sec. If neither file exists, the click
							// does nothing.
							path =path + ".Crypt.sec";
							File cryptFile = new File(path);
							if (cryptFile.exists()) {
								f = cryptFile;
								encrypted = true;
							}
						}
						if (encrypted) {
					        // The indeterminate dialog shows the decrypt layout and stays up until
					        // onPostExecute dismisses it.
					        final ProgressDialog progressDialog = ProgressDialog.show(activity, null,null, true);
					        progressDialog.setContentView(R.layout.activity_decrypt); 
					        // Running on THREAD_POOL_EXECUTOR keeps this task from queuing behind
					        // other AsyncTasks on the default serial executor.
					        new AsyncTask<Void, Integer, InputStream> () {
					            @Override protected  InputStream doInBackground(Void... params) {
					            	InputStream inputStream = null;
					            	try {
						            	// The whole decrypted file is buffered in memory and then
						            	// wrapped in a ByteArrayInputStream, so the viewer reads
						            	// from memory and not from the file.
						            	FileInputStream encryptedIS = new FileInputStream(f);
										ByteArrayOutputStream bs = new ByteArrayOutputStream();
										AppData.bouncyCastleProvider_aes_cbc.decryptStream(encryptedIS,bs,new DownloadProgressListener(this));
										inputStream = new ByteArrayInputStream(bs.toByteArray());
									} catch (Exception e) 
									{
									}
									// If decryption throws, this is still null, and a message is
									// shown instead of the viewer.
									return inputStream;
					            }
					            @Override protected void onPostExecute(InputStream i) {
					                super.onPostExecute(i);
					                progressDialog.dismiss();
					                if (i == null) {
					                    Toast.makeText(activity, activity.getString(R.string.Non_Disponible), Toast.LENGTH_SHORT).show();
					                    return;
					                }
					                // On this path the decrypted stream is passed through
					                // FragmentNavigator's stream field, and the intent carries
					                // only the title with no FILE extra.
					                FragmentNavigator.getInstance().stream = i;
									
									Intent intent = new Intent(activity, PDFViewerActivity.class);
									intent.putExtra("PDF Name", article.titre);
									activity.startActivity(intent);
									
					            }
					            @Override protected void onPreExecute() {
					                super.onPreExecute();
					            }
					        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the four row views so that a recycled row can skip findViewById.
	 */
	public class ArticleViewHolder {
		public TextView titleView;
		public TextView dateView;
		public Button actionButton;
		public RelativeLayout rowLayout;
	}

}
