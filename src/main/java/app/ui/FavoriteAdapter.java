/*
 * Shows the favorites list, with one row per favorite holding its article title, treatise label,
 * creation date and rating icon. Three parallel lists are kept in two forms: the all* lists hold
 * everything, and articles, traites and favoris hold what FavorisFilter last kept, with one index
 * naming the same favorite in each. The static supp flag puts every row into delete mode, where
 * the row button starts the DeleteClickListener and ConfirmDeleteListener chain. refreshFavoris
 * updates the surrounding screen's buttons and message after a filter or a delete.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.database.FavorisDao;
import app.model.Item;
import app.util.ScreenUtils;

import com.emc.model.Article;
import com.emc.model.Traite;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter implements Filterable
{
	/**
	 * These full lists are read by the filter and by deletes, while rows are drawn from the
	 * filtered ones.
	 */
	public ArrayList<Article> allArticles;
	public ArrayList<Article> articles;
 	
 	public ArrayList<Traite> allTraites;
 	public ArrayList<Traite> traites;

 	public List<Item> allFavoris;
 	public List<Item> favoris; // Filtered results
 	
 	public Activity activity;
 	/**
 	 * -1 until a filter runs. FavorisFilter then sets it to the chosen rating, or to 0 when it
 	 * shows everything.
 	 */
 	public int filterId = -1;
 	
 	public class FavoriteViewHolder 
 	{
		public TextView title;
		public TextView subtitle;
		public ConstraintLayout container;
		public ImageView icon;
		public Button deleteButton;
		public ImageView arrow;
	}
 	
 	/**
 	 * Static, so delete mode is shared by all instances. The constructor and each published filter
 	 * result turn it off.
 	 */
 	public static boolean supp = false;
 	public static boolean bt_supp = false;
 	
 	public FavoriteAdapter(List<Item> objects, ArrayList<Article> articles, ArrayList<Traite> traites, Activity activity) 
 	{
		this.allFavoris = objects;
		this.favoris = objects;
		
		this.allTraites = traites;
		this.traites = traites;
		 
		this.allArticles = articles;
		this.articles = articles;
    	 
    	this.activity = activity;
    	
    	supp = false;
 	}
 	
 	@Override
     public int getCount() {
         return favoris.size();
     }

     @Override
     public Filter getFilter() {
         return new FavorisFilter(this);
     }

	/**
	 * Returns the position itself rather than the favorite, so callers look the data up in the
	 * lists by that index.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	 
    /**
     * The delete-all text is reset every time. With an empty list, the no-results message and
     * enabled add buttons appear only when favoritesExist is true and the database still holds
     * favorites. Otherwise the add buttons are disabled and the empty-favorites message is shown.
     * A non-empty list hides the message and shows the delete button that fits the screen size.
     */
    public static void refreshFavoris(Activity activity, List<Item> list, boolean favoritesExist)
	{
		// Refreshing
		Button btSuppressionTous = (Button)activity.findViewById(R.id.btSuppressionTous);
		btSuppressionTous.setText(R.string.supprimer);
		
		if(list.size() == 0)
		{
			activity.findViewById(R.id.btSuppressionTous).setEnabled(false);
		
			// Favorites DB empty ?
		    FavorisDao favorisDao = new FavorisDao(activity);
		    favorisDao.open();
		    // Read only in the empty case, to tell whether the emptiness comes from the filter or
		    // from the database.
		    ArrayList favorisList = (ArrayList)favorisDao.findAll();
		    favorisDao.close();
		    
		    boolean dbIsEmpty = (favorisList.size() == 0);
		   
		    if(favoritesExist && !dbIsEmpty)
			{
				TextView tvMessage = (TextView) activity.findViewById(R.id.tvMessage);
				tvMessage.setText(activity.getString(R.string.noResultsMessage));
				
				activity.findViewById(R.id.imgAddFavorite).setEnabled(true);
				activity.findViewById(R.id.btAddFavorite).setEnabled(true);
			}
			else
			{
				activity.findViewById(R.id.imgAddFavorite).setEnabled(false);
				activity.findViewById(R.id.btAddFavorite).setEnabled(false);
				activity.findViewById(R.id.btAddFavorite).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.btAllFavorites).setVisibility(View.INVISIBLE);
				
				TextView tvMessage = (TextView) activity.findViewById(R.id.tvMessage);
				tvMessage.setText(activity.getString(R.string.emptyFavoritesMessage));
			}
			
			// XL screens have their own delete-all button
			if(ScreenUtils.isXLargeScreen(activity))
			{
				activity.findViewById(R.id.btSuppressionTousXL).setVisibility(View.INVISIBLE);
			}
			else
			{
				activity.findViewById(R.id.btSuppressionTousSmall).setVisibility(View.INVISIBLE);
			}
			activity.findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);	
		}
		else
		{
			activity.findViewById(R.id.btSuppressionTous).setEnabled(true);
			activity.findViewById(R.id.imgAddFavorite).setEnabled(true);
			activity.findViewById(R.id.btAddFavorite).setEnabled(true);
			
			activity.findViewById(R.id.tvMessage).setVisibility(View.INVISIBLE);	
			
			// XL screens have their own delete-all button
			if(ScreenUtils.isXLargeScreen(activity))
				activity.findViewById(R.id.btSuppressionTousXL).setVisibility(View.VISIBLE);
			else
				activity.findViewById(R.id.btSuppressionTousSmall).setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * Associates TextViews and ImageView to populated object fields.
     */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		FavoriteViewHolder holder;
		
		// A new view gets a holder whose child views are looked up once and stored as its tag, and
		// recycled views reuse that holder.
		if (convertView == null)
		{
			holder = new FavoriteViewHolder();
			LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.list_item_favorite, null);
        	
        	holder.deleteButton = (Button)convertView.findViewById(R.id.btDelete);
    		holder.container = (ConstraintLayout)convertView.findViewById(R.id.clContainer);
    		holder.icon = (ImageView)convertView.findViewById(R.id.imgAvatar);
    		holder.subtitle = (TextView)convertView.findViewById(R.id.tvSubtitle);
    		holder.title = (TextView)convertView.findViewById(R.id.tvArticleTitle);
    		holder.arrow = (ImageView)convertView.findViewById(R.id.imgCheck);
    		
        	convertView.setTag(holder);
		}
		else
			holder = (FavoriteViewHolder)convertView.getTag();
        
		// Set on every bind, not only on creation, because a recycled view may now stand for a
		// different position.
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
    
    	 // Any exception, such as an out-of-range index or an unparsable created, is printed and
    	 // the row is returned partly filled.
    	 try
         {
    		TextView tvArticleTitle = (TextView)holder.title;
    		 
       	 	tvArticleTitle.setText(articles.get(position).titre);
            
            // created holds epoch milliseconds as text; in a UTC time zone "86400000" prints as
            // 02/01/1970.
            DateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");   
       	 	tvArticleTitle = holder.subtitle;
       	 	tvArticleTitle.setText(traites.get(position).libelle + " - " + format1.format(Long.parseLong(favoris.get(position).created)));
    		
    		// Both branches set all four states, so a recycled view never keeps the delete mode of
    		// its earlier row.
    		if(supp)
    		{
	    		holder.deleteButton.setVisibility(View.VISIBLE);
	        	holder.container.setClickable(true);
	        	holder.container.setFocusable(true);
	    		holder.arrow.setVisibility(View.INVISIBLE);
    		}
    		else
        	{
        		holder.deleteButton.setVisibility(View.GONE);
        		holder.container.setClickable(false);
        		holder.container.setFocusable(false);
        		holder.arrow.setVisibility(View.INVISIBLE);
        	}
    		
    		// Colored icon
			switch(favoris.get(position).rating)
			{
			case 1: 
				((ImageView)holder.icon).setImageResource(R.drawable.ic_statusbar_cat1);
				break;
			case 2: 
				((ImageView)holder.icon).setImageResource(R.drawable.ic_statusbar_cat2);
				break;
			case 3: 
				((ImageView)holder.icon).setImageResource(R.drawable.ic_statusbar_cat3);
				break;
			case 4: 
				((ImageView)holder.icon).setImageResource(R.drawable.ic_statusbar_cat4);
				break;
			case 5: 
				((ImageView)holder.icon).setImageResource(R.drawable.ic_statusbar_cat5);
				break;
		}
    		
         }
         catch(Exception e)
         {
        	 e.printStackTrace();
        	 articles.size();
         }
        return convertView;
    }

}
