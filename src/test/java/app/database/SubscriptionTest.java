/*
 * Parses a plist reply with the longevitysoft parser. Each product is stored as a Favorite through
 * TraiteDao, and each promo code as a Bookmark through PromoDao. Every row stores its creation
 * time in milliseconds as subtitle and a hash of code and that time as title. The test then checks
 * which rows the DAOs return as active, tries the hash against a changed time, and checks the
 * merged list from ContentSync.findNewItems.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.Bookmark;
import app.model.Favorite;

/**
 * Subscriptions and promos from the server's plist reply, stored as the sign-in sync stores them:
 * only unexpired rows whose hash checks give access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubscriptionTest {

	/**
	 * The reply holds two products: T1, ending in 2099 with allTimeAccess true, and T2, ending in
	 * 2001 with false. It also holds two promo codes, T3 and T1, that share one promo end date in
	 * 2099.
	 */
	private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>login</key><string>a@b.c</string>"
			+ "<key>products</key><array>"
			+ "<dict><key>codeProduit</key><string>T1</string><key>dateFin</key><date>2099-01-01T00:00:00Z</date><key>allTimeAccess</key><true/></dict>"
			+ "<dict><key>codeProduit</key><string>T2</string><key>dateFin</key><date>2001-01-01T00:00:00Z</date><key>allTimeAccess</key><false/></dict>"
			+ "</array><key>hasPromo</key><true/><key>dateFinPromo</key><date>2099-06-01T00:00:00Z</date>"
			+ "<key>productsPromo</key><array><dict><key>codeProduitPromo</key><string>T3</string></dict>"
			+ "<dict><key>codeProduitPromo</key><string>T1</string></dict></array></dict></plist>";

	@Test
	public void onlyUnexpiredUntamperedProductsAreActive() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(new ByteArrayInputStream(REPLY.getBytes(StandardCharsets.UTF_8)));
		// The root of the reply is a dict, so it is cast to Dict. getConfiguration reads a
		// string-valued key.
		Dict plist = (Dict) handler.getPlist().getRootElement();
		assertEquals("a@b.c", plist.getConfiguration("login").getValue());

		TraiteDao traites = new TraiteDao(ctx);
		traites.open();
		Array products = plist.getConfigurationArray("products");
		for (int i = 0; i < products.size(); i++) {
			Dict p = (Dict) products.get(i);
			Favorite favorite = new Favorite();
			// The hash is built from the code and this exact text, so both must be stored
			// unchanged for the check to pass later.
			favorite.setSubtitle(new Date().getTime() + "");
			favorite.setTitle(TraiteDao.generateHashKey(p.getConfiguration("codeProduit").getValue(), favorite.getSubtitle()));
			favorite.setId(p.getConfiguration("codeProduit").getValue());
			// The end date is stored as text, made from the plist date's value with + "".
			favorite.setUrl(((com.longevitysoft.android.xml.plist.domain.Date) p.getConfigurationObject("dateFin")).getValue() + "");
			// allTimeAccess is true only when the element is a True instance. <false/> or a
			// missing key gives false.
			favorite.setEnabled(p.getConfigurationObject("allTimeAccess") instanceof True);
			traites.save(favorite);
		}
		PromoDao promos = new PromoDao(ctx);
		promos.open();
		Array productsPromo = plist.getConfigurationArray("productsPromo");
		// One end date applies to every promo code in the list.
		String dateFinPromo = "" + ((com.longevitysoft.android.xml.plist.domain.Date) plist.getConfigurationObject("dateFinPromo")).getValue();
		for (int i = 0; i < productsPromo.size(); i++) {
			Bookmark promo = new Bookmark();
			promo.setSubtitle(new Date().getTime() + "");
			promo.setId(((Dict) productsPromo.get(i)).getConfiguration("codeProduitPromo").getValue());
			promo.setTitle(PromoDao.generateHashKey(promo.getId(), promo.getSubtitle()));
			promo.setUrl(dateFinPromo);
			promos.save(promo);
		}
		// This row is saved with no subtitle or hash title, and the active count below still gives
		// only T3 and T1.
		Bookmark ended = new Bookmark();
		ended.id = "T4";
		ended.url = dateFinPromo;
		ended.selected = true;
		promos.save(ended);

		// T2 drops out as expired, so T1 is the only active product.
		List<Favorite> active = traites.findActive(new Date());
		assertEquals(1, active.size());
		Favorite t1 = active.get(0);
		assertTrue(t1.enabled);
		assertTrue(TraiteDao.generateHashKey(t1.id, t1.subtitle).equals(t1.title));
		// Adding one millisecond to the stored time changes the hash, so a row whose time was
		// edited no longer matches its title.
		assertFalse(TraiteDao.generateHashKey(t1.id, "" + (Long.parseLong(t1.subtitle) + 1)).equals(t1.title));
		assertFalse(TraiteDao.isMonTraiteNoExpired(new Date(4070908800000L).toString(), new Date()));
		assertEquals(2, promos.findActive(new Date()).size());

		List<String> mine = new ArrayList<>();
		// T1 appears only once although it is both a product and a promo. The expired T2 and the
		// unhashed T4 are absent, which leaves T1 then T3.
		for (Favorite f : ContentSync.getInstance().findNewItems(ctx)) {
			mine.add(f.id);
		}
		assertEquals(java.util.Arrays.asList("T1", "T3"), mine);
	}
}
