/*
 * Runs when the delete dialog is confirmed. It removes the favorite at the listener's position
 * from the database by article id, then from the adapter's shown and full lists, and then
 * refreshes the screen.
 */
package app.ui;

import android.content.DialogInterface;

import app.database.FavorisDao;
import app.model.Item;

import com.emc.model.Article;
import com.emc.model.Traite;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener 
{
	public final DeleteClickListener deleteClickListener;
	
	public ConfirmDeleteListener(DeleteClickListener deleteClickListener)
	{
		this.deleteClickListener = deleteClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		final FavoriteAdapter adapter = deleteClickListener.adapter;
		final int position = deleteClickListener.position;
		
		FavorisDao favorisDao = new FavorisDao(adapter.activity.getApplicationContext());
 	    favorisDao.open();
 	    favorisDao.deleteByArticle(adapter.articles.get(position).id);
  	    favorisDao.close();
 	    
 	    // The objects are read before any removal, because removing by index shifts later entries
 	    // and the same position would then name another favorite.
 	    Article article = adapter.articles.get(position);
 	    Traite traite = adapter.traites.get(position);
 	    Item favoris = adapter.favoris.get(position);
 	    
 	    adapter.favoris.remove(position);
 	    adapter.articles.remove(position);
	    adapter.traites.remove(position);
	    
	    adapter.notifyDataSetChanged();
	    
 	    // The full lists are searched by object rather than by index, because a filter can make
 	    // positions in the shown lists differ from those in the full ones.
 	    adapter.allArticles.remove(article);
 	    adapter.allTraites.remove(traite);
 	    adapter.allFavoris.remove(favoris);
 	    
 	   FavoriteAdapter.refreshFavoris(adapter.activity, adapter.favoris, (adapter.allFavoris.size() != 0));
	}
}
