package app.ui;

import android.widget.Filter;

import app.language.AppUtils;

import com.emc.model.Article;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Keeps the articles that have at least one title word starting with the constraint.
 */
public class ArticleFilter extends Filter {
    public final ArticleAdapter adapter;

    public ArticleFilter(ArticleAdapter articleAdapter) {
        adapter = articleAdapter;
    }

    /**
     * Use performFiltering() to filter your data and return a FilterResults object that contains the results (a FilterResults instance)
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        ArrayList<Article> articles;

        // An empty constraint restores the full list. A null constraint throws on length().
        if (constraint.length() <= 0 || constraint.toString().equals(""))
            articles = (ArrayList<Article>) adapter.articles;
        else {
            // adapter.articles must be an ArrayList, or this cast throws.
            articles = (ArrayList<Article>) adapter.articles;
            adapter.filteredArticles = new ArrayList<Article>();
            for (int i = 0; i < articles.size(); i++) {
                // Words are split on space, hyphen, "(" and apostrophe, and compared in lower
                // case. For example, "Acute otitis" matches "oti".
                StringTokenizer st = new StringTokenizer(articles.get(i).titre, " -('");
                int added = 0;
                while (st.hasMoreTokens()) {
                    String test = st.nextToken().toLowerCase();
                    if (AppUtils.startsWithIgnoreCase(test, constraint.toString().toLowerCase()) && added == 0) {
                        adapter.filteredArticles.add(articles.get(i));
                        // added makes sure each article is added only once, even when several of
                        // its words match.
                        added++;
                    }
                }
            }

            //here we have the filtered list stored in
            // results.
            articles = adapter.filteredArticles;
        }
        FilterResults results = new FilterResults();
        results.values = articles;
        return results;
    }

    /**
     * Use publishResults() to update your adapter with the filtered results.
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

        // Runs on the UI thread after performFiltering, and swaps the shown list in a single
        // assignment.
        adapter.displayedArticles = (ArrayList<Article>) results.values;
        adapter.notifyDataSetChanged();
    }
}
