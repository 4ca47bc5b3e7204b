/*
 * Filters favorites by rating. performFiltering picks the matching entries and swaps the adapter's
 * shown articles and treatises, then publishResults installs the matching favorites, turns off
 * delete mode and refreshes the screen. As with any Android Filter, performFiltering runs on a
 * worker thread and publishResults runs on the UI thread.
 */
package app.ui;

import android.widget.Filter;

import app.model.Item;

import com.emc.model.Article;
import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.List;

public class FavorisFilter extends Filter 
{
	public final FavoriteAdapter adapter;

    public FavorisFilter(FavoriteAdapter adapter) 
    {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults results=new FilterResults();
    	    
        // A null constraint, "-1" or 0 shows everything. Any other text must parse as an integer,
        // or Integer.valueOf throws NumberFormatException. Example: "3" keeps the favorites whose
        // rating is 3.
        if (constraint != null && !constraint.equals("-1") && Integer.valueOf(constraint.toString()) != 0) 
        {
    		adapter.filterId = Integer.valueOf(constraint.toString());
        	
        	ArrayList<Item> tmpFavoris=new ArrayList<Item>();
        	ArrayList<Article> tmpArticles=new ArrayList<Article>();
            ArrayList<Traite> tmpTraites=new ArrayList<Traite>();
            
            int idPos = Integer.valueOf(constraint.toString());
            
            // The three full lists are parallel, so index j picks the favorite, its article and
            // its treatise together, and the filtered lists stay aligned.
            for(int j=0 ; j<adapter.allFavoris.size() ; j++)
            {
            	if(adapter.allFavoris.get(j).rating ==idPos)
            	{
	            	
	            	tmpFavoris.add(adapter.allFavoris.get(j));
	            	tmpArticles.add(adapter.allArticles.get(j));
	            	tmpTraites.add(adapter.allTraites.get(j));
            	}
            }
            results.count=tmpFavoris.size();
            results.values=tmpFavoris;
            adapter.articles = tmpArticles;
            adapter.traites = tmpTraites;
        } 
        else 
        {
        	results.count = adapter.allFavoris.size();
        	results.values = adapter.allFavoris;
        	adapter.articles = adapter.allArticles;
            adapter.traites = adapter.allTraites;
            // 0 records that no rating filter is active.
            adapter.filterId = 0;
        }
        return results;
    }

    @SuppressWarnings("unchecked")
	@Override
    public void publishResults(CharSequence constraint, FilterResults results) 
    {
       adapter.favoris = (List<Item>) results.values;
       
       adapter.supp = false;
       adapter.notifyDataSetChanged();
       // Notify favorite adapter about changed dataset
       adapter.notifyDataSetChanged();
       FavoriteAdapter.refreshFavoris(adapter.activity, adapter.favoris, (adapter.favoris.size() == 0));
    }
    
}
