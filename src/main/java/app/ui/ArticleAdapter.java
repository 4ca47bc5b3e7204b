/*
 * Lists articles in a ListView. Each row shows an article's title and its bracketed code, and a
 * year header appears only on the first row of each run of equal years. Two lists are kept:
 * articles is the full list and displayedArticles is the one the rows read, and both start as the
 * same list. The Filter from getFilter builds a list of matches from articles, then publishes it
 * by replacing displayedArticles and calling notifyDataSetChanged. After that, getCount, getItem
 * and getView read the filtered list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.emc.model.Article;
import com.google.firebase.R;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter implements Filterable {
    /**
     * Rows are drawn from this list, which ArticleFilter swaps for the matching subset or back to
     * articles.
     */
    public List<Article> displayedArticles;
    public Context context;
    /**
     * Unfiltered source that every filter pass starts from; ArticleFilter casts it to ArrayList,
     * so the list passed in must be one.
     */
    public final List<Article> articles;
    /**
     * Scratch list that ArticleFilter replaces with a new one on each non-empty search and then
     * publishes as the displayed list.
     */
    public ArrayList<Article> filteredArticles = new ArrayList<Article>();

    public ArticleAdapter(Context context, List<Article> articles1, boolean filter) {
        articles = articles1;
        displayedArticles = articles1;
        this.context = context;
    }

    public int getCount() {
        return displayedArticles.size();
    }

    public Object getItem(int position) {
        return displayedArticles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView codeView;
        public TextView yearView;
    }

    public View getView(final int position, View convertView, ViewGroup group) {
        View row = convertView;
        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in its tag, so inflation and the findViewById
        // lookups run only when a row is first created.
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = li.inflate(2131492954, null);
            holder.yearView = ((TextView) row.findViewById(2131297168));
            holder.yearView.setOnClickListener(null);
            holder.yearView.setOnLongClickListener(null);
            holder.yearView.setLongClickable(false);
            holder.titleView = (TextView) row.findViewById(2131297260);
            holder.codeView = (TextView) row.findViewById(R.id.text2);
            holder.codeView.layout(0, 5, 0, 5);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // The year header appears on row 0 and on any row whose year differs from the row above;
        // for years 2019, 2019, 2020 it shows on rows 0 and 2 and is hidden on row 1. Rows are
        // recycled, so every branch sets the visibility explicitly, otherwise a header hidden for
        // one item would stay hidden for the next.
        if (position == 0) {
            holder.yearView.setVisibility(View.VISIBLE);
            holder.yearView.setText(displayedArticles.get(position).annee);

            holder.titleView.setText(displayedArticles.get(position).titre);

            holder.codeView.setText("[" + this.displayedArticles.get(position).codeFascicule + "]");

        } else {

            // The comparison calls equals on the current year, so annee must be non-null for every
            // row after the first.
            if (this.displayedArticles.get(position).annee.equals(this.displayedArticles.get(position - 1).annee)) {

                holder.titleView.setText(this.displayedArticles.get(position).titre);

                holder.codeView.setText("[" + this.displayedArticles.get(position).codeFascicule + "]");

                holder.yearView.setVisibility(View.GONE);

            } else {

                holder.yearView.setVisibility(View.VISIBLE);

                holder.yearView.setText(this.displayedArticles.get(position).annee);

                holder.titleView.setText(this.displayedArticles.get(position).titre);

                holder.codeView.setText("[" + this.displayedArticles.get(position).codeFascicule + "]");
            }
        }
        return row;
    }

    public Filter getFilter() {
        return new ArticleFilter(this);
    }
}
