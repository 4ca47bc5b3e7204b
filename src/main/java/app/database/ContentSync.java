/*
 * Builds a list of Favorite items from two sources: active rows from TraiteDao, then active
 * Bookmarks from PromoDao, each turned into a Favorite unless TraiteDao already has an entry with
 * the same id. Each DAO is opened just before its query and closed just after.
 */
package app.database;

import android.content.Context;

import app.model.Bookmark;
import app.model.Favorite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentSync
{
	public static ContentSync	instance	= new ContentSync();

	public static ContentSync getInstance()
	{
		return ContentSync.instance;
	}

	public ArrayList<Favorite> findNewItems(Context parent)
	{
		try
		{
			ArrayList<Favorite> toasts = new ArrayList<Favorite>();

			TraiteDao dao = new TraiteDao(parent);
			dao.open();
			// Whether a row is active is judged against the current time, passed as new Date().
			List<Favorite> activeToasts = dao.findActive(new Date());
			dao.close();

			if (activeToasts.size() != 0)
			{
				toasts.addAll(activeToasts);
			}

			PromoDao promoDao = new PromoDao(parent);
			promoDao.open();
			List<Bookmark> activePromos = promoDao.findActive(new Date());
			promoDao.close();

			if (activePromos.size() != 0)
			{
				for (Bookmark promo : activePromos)
				{
					// The DAO was closed after the first query, so it is reopened around each
					// lookup.
					dao.open();
					// A promo whose id TraiteDao already knows is skipped, so the same id is not
					// listed twice.
					Favorite trait = dao.findByTraite(promo.id);
					dao.close();
					if (trait == null)
					{
						Favorite toast = new Favorite();
						toast.enabled = promo.enabled;
						toast.subtitle = promo.subtitle;
						toast.url = promo.url;
						toast.title = promo.title;
						toast.id = promo.id;

						toasts.add(toast);
					}
				}
			}

			return toasts;
		}
		catch (Exception e)
		{
			// Any exception is printed and gives an empty list, dropping the items gathered so
			// far.
			e.printStackTrace();
		}

		return new ArrayList<Favorite>();
	}
}
