/*
 * Fills a list with one row per Article2 item of a parent Article and turns each row's button into
 * an opener for that item's locally stored PDF. getView binds the title, caption and button label,
 * then attaches a click listener. The listener logs an analytics screen and resolves the file
 * under the parent article's folder for the current language. It then either starts
 * PDFViewerActivity with the File directly or first decrypts the file on a pool thread. Decrypted
 * bytes reach the viewer through the FragmentNavigator singleton's stream field, which is set
 * before the activity is started.
 */
package app.ui;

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

import com.emc.R;
import com.emc.activity.AppData;
import com.emc.model.Article;
import com.emc.util.PDFViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The fields are public and shared by all rows; holder is overwritten on every getView call, so it
 * refers to the row being bound at that moment.
 */
public class ArticleAdapter2 extends ArrayAdapter<Article2> {
    public ArticleHolder holder;
    public Activity activity;
    public LayoutInflater inflater;
    public String articleTitle;
    public String traiteLabel;
    /**
     * Parent article: its id names the storage folder, and its titre is sent as the viewer's "PDF
     * Name" extra.
     */
    public Article article;
    public final List<Article2> items;

    /**
     * The resource id only reaches ArrayAdapter; getView always inflates item_autre_article
     * itself.
     */
    public ArticleAdapter2(Activity activity, int resource,
                           List<Article2> items, Article article, String articleTitle, String traiteLabel) {
        super(activity, resource, items);
        this.activity = activity;
        this.items = items;
        this.article = article;
        this.articleTitle = articleTitle;
        this.traiteLabel = traiteLabel;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Counts the list kept in items, which is the same list handed to the superclass.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ArticleHolder in its tag, so the findViewById lookups run
        // once per inflated view.
        if (convertView == null) {
            holder = new ArticleHolder();
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_autre_article, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.article_item_title);
            holder.subtitle = (TextView) convertView.
                    findViewById(R.id.article_item_subtitle);
            holder.actionButton = (Button) convertView.findViewById(R.id.article_item_button);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.row_layout);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }
        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundResource(R.color.vellow_shadow);
        } else {
            holder.rowLayout.setBackgroundResource(R.color.vellow_shadow);
        }


        // An empty titre or caption shows a placeholder string. A null value would throw here.
        if (items.get(position).titre.equals("")) {
            holder.title.setText(activity.getString(R.string.indetermine));
        } else {
            holder.title.setText(items.get(position).titre);
        }


        if (items.get(position).caption.equals("")) {
            holder.subtitle.setText(activity.getString(R.string.indeterminee));
        } else {
            holder.subtitle.setText(items.get(position).caption);
        }

        // Only the button label depends on downloaded; the click handler below is attached either
        // way.
        if (items.get(position).downloaded) {
            holder.actionButton.setText(activity.getString(R.string.lire));
        } else {
            holder.actionButton.setText(activity.getString(R.string.Non_Disponible));
        }

        // A new listener is built on every bind and captures this call's position. Its file and
        // encrypted fields live as long as that listener, and encrypted is only ever set to true.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            public File file;
            public boolean encrypted = false;
            @Override
            public void onClick(View view) {
                try {
                    // The tracked path is "/3.4.6/" + traiteLabel + "/" + articleTitle +
                    // "/complements/" + titre. A tracking failure is only logged, so the file
                    // still opens.
                    AnalyticsTracker.getInstance().logScreen("/3.4.6/" + traiteLabel + "/" + articleTitle + "/complements/" + items.get(position).titre);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    // Path is pathData() + "/EMCArticleGratuit_" + language + "/" + article id +
                    // "/" + fileUrl. For example, language "fr", id 12 and "a.pdf" give
                    // ".../EMCArticleGratuit_fr/12/a.pdf".
                    file = new File(AppUtils.pathData() + "/EMCArticleGratuit_" +
                            LanguageManager.getInstance().currentLanguage + "/" + article.id +
                            "/" + items.get(position).fileUrl);
                    // A name containing "Crypt.sec" is decrypted. A missing plain file falls back
                    // to fileUrl + ".Crypt.sec". An existing plain file opens directly. If
                    // neither file exists, the click does nothing.
                    if(file.getName().contains("Crypt.sec") || !file.exists()){
                        if(file.getName().contains("Crypt.sec")){
                            encrypted = true;
                        }else {
                            File cryptFile = new File(AppUtils.pathData() + "/EMCArticleGratuit_" +
                                    LanguageManager.getInstance().currentLanguage + "/" + article.id +
                                    "/" + items.get(position).fileUrl + ".Crypt.sec");
                            if(cryptFile.exists()){
                                file = cryptFile;
                                encrypted = true;
                            }
                        }

                        if(encrypted){
                            //decrypt and open
                            final ProgressDialog dialog = ProgressDialog.show(activity, null, null, true);
                            dialog.setContentView(R.layout.decrypt_progress_dialog);
                            AsyncTask decryptTask = new AsyncTask() {
                                @Override
                                public Object doInBackground(Object[] params) {
                                    ByteArrayInputStream tmp = null;
                                    try {
                                        FileInputStream input = new FileInputStream(file);
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        // The whole decrypted file is collected in a
                                        // ByteArrayOutputStream and then wrapped as a
                                        // ByteArrayInputStream, so memory use grows with the
                                        // document size. The progress listener ignores its
                                        // callbacks.
                                        AppData.bouncyCastleProvider_aes_cbc.decryptStream(input, output, new DecryptProgressListener(this));
                                        tmp = new ByteArrayInputStream(output.toByteArray());
                                    } catch (Exception e) {
                                        // result stays null on failure
                                        e.printStackTrace();
                                    }
                                    return tmp;
                                }
                                @Override
                                public void onPostExecute(Object input) {
                                    // A null stream shows a message, and the viewer is not
                                    // started.
                                    InputStream stream = (InputStream) input;
                                    super.onPostExecute(stream);
                                    dialog.dismiss();
                                    if (stream == null) {
                                        Toast.makeText(activity, activity.getString(R.string.Non_Disponible), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The viewer gets the bytes through this singleton field, and
                                    // the intent carries only the title, so the field is set
                                    // before startActivity.
                                    FragmentNavigator.getInstance().stream = stream;
                                    Intent intent = new Intent(activity, PDFViewerActivity.class);

                                    intent.putExtra("PDF Name", article.titre);

                                    activity.startActivity(intent);
                                }
                                @Override
                                public void onPreExecute() {
                                    super.onPreExecute();
                                }
                            };

                            // THREAD_POOL_EXECUTOR lets several decryptions run in parallel
                            // instead of queuing on AsyncTask's default serial executor.
                            decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }else{
                        // Plain file: the File object itself is passed as the "FILE" extra, which
                        // works because File is Serializable. No dialog or decryption is involved.
                        Activity activity = ArticleAdapter2.this.activity;
                        Intent intent = new Intent(activity, PDFViewerActivity.class);

                        intent.putExtra("PDF Name", article.titre);

                        intent.putExtra("FILE", file);
                        ArticleAdapter2.this.activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return convertView;
    }

    /**
     * View references for one row, stored in the row view's tag by getView.
     */
    public class ArticleHolder {
        public TextView title;
        public TextView subtitle;
        public Button actionButton;
        public RelativeLayout rowLayout;
    }
}
