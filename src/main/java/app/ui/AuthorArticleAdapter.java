/*
 * Lists articles with their title and bracketed code, and optionally an author line, recycling
 * rows through a ViewHolder kept in each row's tag. The showAuthors flag passed at construction
 * decides whether the author view is filled or hidden.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emc.model.Article;
import com.google.firebase.R;

import java.util.List;

public class AuthorArticleAdapter extends BaseAdapter {

    public Context context;
    public boolean showAuthors;
    public List<Article> articles;

    public AuthorArticleAdapter(Context context, List<Article> articles, boolean showAuthors) {
        this.articles = articles;
        this.context = context;
        this.showAuthors = showAuthors;
    }

    public int getCount() {
        return articles.size();
    }

    public Object getItem(int position) {
        return articles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView codeView;
        public TextView authorView;
    }

    public View getView(final int position, View convertView, ViewGroup group) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(2131492955, null);
            holder.titleView = (TextView) row.findViewById(2131297260);
            holder.codeView = (TextView) row.findViewById(R.id.text2);
            holder.authorView = (TextView) row.findViewById(2131297262);
            // Storing the holder in the tag lets a recycled convertView skip inflation and the
            // three view lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // When showAuthors is true the author line gets the article's auteurs text; otherwise the
        // view is set GONE, so the row collapses to title and code.
        if (showAuthors) {
            holder.authorView.setText(articles.get(position).auteurs);
        } else {
            holder.authorView.setVisibility(View.GONE);
        }
        holder.titleView.setText(articles.get(position).titre);
        holder.codeView.setText("[" + articles.get(position).codeFascicule + "]");
        return row;
    }
}
