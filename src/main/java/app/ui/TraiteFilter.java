/*
 * Narrows a TraiteAdapter's treatises to those with a word that starts with the typed text, then
 * hands the result back for the adapter to show.
 */
package app.ui;

import android.widget.Filter;

import app.language.AppUtils;

import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TraiteFilter extends Filter 
{
	public final TraiteAdapter adapter;

    public TraiteFilter(TraiteAdapter adapter) 
    {
        super();
        this.adapter = adapter;
    }
    
    /**
     * Filter the list each time character is typed.
     * Keeps the items having a word that starts with the search phrase (case insensitive).
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) 
    {
        ArrayList<Traite> filtered;
        
        // The adapter's full list must be an ArrayList for this cast. The constraint must be
        // non-null, since it is read below.
        ArrayList<Traite> copy = (ArrayList<Traite>)adapter.allTraites;
        adapter.filtered = new ArrayList<Traite>();
        
        for(int i=0 ; i<copy.size() ; i++)
        {
        	// Words are split at spaces, hyphens and opening parentheses. Example: "Acide (sel)"
        	// gives "Acide" and "sel)", so "se" matches. count keeps an item from being added
        	// twice when several of its words match.
        	StringTokenizer st = new StringTokenizer(copy.get(i).libelle, " -(");
        	int count = 0;
        	while (st.hasMoreTokens()) 
        	{
        		String token = st.nextToken();
        		
        		if(AppUtils.startsWithIgnoreCase(token.toLowerCase(), constraint.toString().toLowerCase()) && count == 0)
            	{
            		adapter.filtered.add(copy.get(i));
                    count++;
            	}
        	}
        }
        
        filtered = adapter.filtered;
        // create FilterResults object
        FilterResults result = new FilterResults();
        result.values = filtered;

        return result;
    }

    @SuppressWarnings("unchecked")
	@Override
    public void publishResults(CharSequence constraint, FilterResults results) 
    {
       adapter.displayed = (ArrayList<Traite>) results.values;
       adapter.notifyDataSetChanged();
    }
}
