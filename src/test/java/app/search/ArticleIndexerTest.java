/*
 * Indexes two articles of one treatise with ArticleIndexer, then queries the on-disk Lucene index
 * the way the search screens do. The query is a multi-field parse over title, subtitle and the
 * treatise and domain ids, limited by a prefix filter on iddomaine "4". The setup rows link
 * treatise T1 to domain 4 and name it, and each hit must carry that name back as libelleTraite.
 * The test then deletes one article and expects its title search to find nothing.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.database.DomaineHasTraitesDao;
import app.model.lang.Language;
import app.support.LanguageManager;

import com.emc.model.Article;

/** Articles indexed by an update are found by the search screens' query, in the folder they open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArticleIndexerTest {

	private static Article article(String id, String titre, String resume) {
		Article a = new Article();
		a.id = id;
		a.codeProduit = "T1";
		a.titre = titre;
		a.sousTitre = "Mise au point";
		a.resumeHTML = resume;
		a.auteurs = "Dupont";
		return a;
	}

	private static String[] search(Context ctx, String text) throws Exception {
		// The index lives under the app's data directory in one folder per current language, so
		// the language must be set before any search.
		FSDirectory dir = FSDirectory.open(new File(ctx.getApplicationInfo().dataDir + "/indexProdEMC_" + LanguageManager.getInstance().currentLanguage));
		Map<String, Float> boosts = new HashMap<String, Float>();
		// A title match weighs four times as much as a subtitle match.
		boosts.put("titre", 4.0f);
		boosts.put("soustitre", 1.0f);
		// Queries go through SearchAnalyzer, and the test expects "coeur" to find "Cœur" and
		// "EPILEPSIE" to find "Épilepsie".
		MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_35, new String[] {"titre", "soustitre", "idtraite", "iddomaine"}, new SearchAnalyzer(), boosts);
		IndexSearcher searcher = new IndexSearcher(IndexReader.open(dir));
		// Collects up to 1000 hits in score order.
		TopScoreDocCollector collector = TopScoreDocCollector.create(1000, true);
		// PrefixFilter keeps documents whose iddomaine starts with "4", so a domain such as 40
		// would pass it too.
		searcher.search(parser.parse(text), new PrefixFilter(new Term("iddomaine", "4")), collector);
		ScoreDoc[] hits = collector.topDocs().scoreDocs;
		String[] ids = new String[hits.length];
		for (int i = 0; i < hits.length; i++) {
			// Each hit becomes "<idarticle> <libelleTraite>", e.g. "A1 Cardiologie".
			ids[i] = searcher.doc(hits[i].doc).get("idarticle") + " " + searcher.doc(hits[i].doc).get("libelleTraite");
		}
		searcher.close();
		return ids;
	}

	@Test
	public void indexedArticlesAreFoundAndDeletedOnes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		LanguageManager.getInstance().setLanguage(ctx, Language.FRENCH);
		DomaineHasTraitesDao links = new DomaineHasTraitesDao(ctx);
		links.open();
		// Both rows go into the database that is later passed to indexArticles; domain 4 is what
		// the search filter keeps, and "Cardiologie" is the label the hits must show.
		links.database.execSQL("INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (4, 'T1', 1)");
		links.database.execSQL("INSERT INTO Traite (id_traite, libelle) VALUES ('T1', 'Cardiologie')");
		ArrayList<Article> articles = new ArrayList<Article>();
		articles.add(article("A1", "Insuffisance du Cœur", "<p>Traitement</p>"));
		articles.add(article("A2", "Épilepsie", "<p>Crises</p>"));

		ArticleIndexer indexer = new ArticleIndexer();
		assertNotNull(indexer.indexArticles(articles, ctx, links.database));
		assertEquals("A1 Cardiologie", search(ctx, "coeur")[0]);
		assertEquals("A2 Cardiologie", search(ctx, "EPILEPSIE")[0]);
		// "mise" appears in both subtitles, so both articles match.
		assertEquals(2, search(ctx, "mise").length);

		// Removing index 1 leaves only A1 in the list, so A1 is the one deleted, and "coeur" then
		// finds nothing.
		articles.remove(1);
		assertNotNull(indexer.deleteArticles(articles, ctx));
		assertEquals(0, search(ctx, "coeur").length);
	}
}
