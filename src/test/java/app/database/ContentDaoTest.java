/*
 * Tests the content-database DAOs of app.database under Robolectric with French as the language.
 * setUp inserts two treatises through the raw database handle of TraiteDao2. Each test then adds
 * the rows it needs, by raw SQL or by DAO insert methods, and reads them back through the finders.
 * The assertions fix the orderings (by label, by position) and the rules for skipped or missing
 * rows.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.AppConfig;
import app.model.CategoryItem;
import app.model.Score;
import app.model.lang.Language;
import app.support.LanguageManager;

import com.emc.model.Article;
import com.emc.model.Traite;

/** The content database EMC_<lang>3.4.6.db: catalogue, tables of contents, outlines and updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentDaoTest {

	private Context ctx;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The language is set before any DAO is opened, so all DAOs in the test run under French.
		LanguageManager.getInstance().setLanguage(ctx, Language.FRENCH);
		TraiteDao2 dao = new TraiteDao2(ctx);
		dao.open();
		// Later DAOs open on their own, and their assertions read rows written through this
		// handle, so they must reach the same database.
		db = dao.database;
		// Values go in by column position, seven per row. T2, "Angéiologie", sorts before T1,
		// "Cardiologie", by label.
		db.execSQL("INSERT INTO Traite VALUES ('0', 'T1', 'Cardiologie', 'i1', 'fr', 'd1', 'm1'), ('0', 'T2', 'Angéiologie', 'i2', 'fr', 'd2', 'm2')");
	}

	private static Article article(String id, String chapitre, int position) {
		Article a = new Article();
		a.id = id;
		a.codeProduit = "T1";
		a.titre = "Titre " + id;
		a.sousTitre = a.codeFascicule = a.annee = a.auteurs = a.resumeHTML = a.indexedResume = "";
		a.idChapitre = chapitre;
		a.positon = position;
		return a;
	}

	@Test
	public void browsesDomainsAndTheirTreatises() {
		// Of the two roots with 0 in the second column, Neuro comes first although Cardio sorts
		// first by name, so findRoots follows the last column, 1 before 2.
		db.execSQL("INSERT INTO Domaine VALUES (1, 0, 'Cardio', 2), (2, 0, 'Neuro', 1), (3, 1, 'Rythmologie', 1)");
		// T2 is inserted first, yet findByDomaine returns T1 first, so links come back by
		// position.
		db.execSQL("INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (1, 'T2', 2), (1, 'T1', 1)");
		DomaineDao domaines = new DomaineDao(ctx);
		domaines.open();
		assertEquals("Neuro", domaines.findRoots().get(0).label);
		assertEquals(3, domaines.findByParent(1).get(0).id);
		DomaineHasTraitesDao links = new DomaineHasTraitesDao(ctx);
		links.open();
		assertEquals("T1", links.findByDomaine(1).get(0).code);

		TraiteDao2 traites = new TraiteDao2(ctx);
		traites.open();
		// T2 was inserted second, so getting it first shows that findAll orders by libelle.
		assertEquals("Angéiologie", traites.findAll().get(0).libelle);
		assertEquals("Cardiologie", traites.findById("T1").libelle);
		// findByLibelle takes a LIKE pattern, so "Ang%" matches "Angéiologie".
		assertEquals("T2", traites.findByLibelle("Ang%").id);
		// The result keeps one entry per requested id, in order, with null for T9, which has no
		// row.
		List<Traite> byIds = traites.findByIds(Arrays.asList("T2", "T9"));
		assertEquals("T2", byIds.get(0).id);
		assertNull(byIds.get(1));
	}

	@Test
	public void readsTableOfContentsCountsAndOutline() {
		// C1 has an empty parent and is the root of T1, and C2 hangs under C1.
		db.execSQL("INSERT INTO Chapitre VALUES ('C1', '', 'T1', 'Bases'), ('C2', 'C1', 'T1', 'Rythme')");
		ArticleDao articles = new ArticleDao(ctx);
		articles.open();
		// A3 is archived, which makes it the one the active count leaves out.
		Article archived = article("A3", "C2", 0);
		archived.hasArchived = true;
		// The articles go in as A2, A1, A3, so A1 coming first from findByChapitre shows the
		// position ordering.
		articles.insertAll(Arrays.asList(article("A2", "C2", 2), article("A1", "C2", 1), archived));

		ChapitreDao chapitres = new ChapitreDao(ctx);
		chapitres.open();
		CategoryItem root = chapitres.findRootsByTraite("T1").get(0);
		assertEquals("Bases", root.label);
		List<CategoryItem> children = chapitres.findByParent(root.id);
		assertEquals("C2", children.get(0).id);
		// There is one count per child chapter. C2 holds three articles, two of them active,
		// giving [2].
		assertEquals(Arrays.asList(2), articles.countActiveByChapitres(children));
		assertEquals("A1", articles.findByChapitre("C2").get(0).id);
		assertEquals("Titre A2", articles.findById("A2").titre);
		// The archived A3 is still found by its product code.
		assertEquals("A3", articles.findArchivedByProduct("T1").get(0).id);

		Score section = new Score();
		section.idArticle = "A1";
		section.codeLien = "s1";
		section.titre = "Diagnostic";
		PlanArticleDao plans = new PlanArticleDao(ctx);
		plans.open();
		plans.saveAll(Arrays.asList(section));
		assertEquals("Diagnostic", plans.findByArticle("A1").get(0).titre);
	}

	/** Maj and MajArticles rows as the update import writes them, read as the treatise sheet does. */
	@Test
	public void listsTheArticlesOfTheLatestUpdate() {
		ArticleDao articles = new ArticleDao(ctx);
		articles.open();
		articles.insertAll(Arrays.asList(article("A1", "C1", 1), article("A2", "C1", 2)));
		// These are two updates of T1. MajArticles then ties A1 to mk "3" and A2 to mk "4".
		db.execSQL("INSERT INTO Maj VALUES (7, '3', '12', '2023', 'T1'), (8, '4', '13', '2024', 'T1')");
		db.execSQL("INSERT INTO MajArticles (mk, article) VALUES ('3', 'A1'), ('4', 'A2')");

		MajDao majs = new MajDao(ctx);
		majs.open();
		// findLastByTraite picks the second row, which has the larger value in every column, over
		// the one inserted first.
		AppConfig last = majs.findLastByTraite("T1");
		assertEquals("4", last.mk);
		assertEquals("13", last.numero);
		assertEquals("2024", last.annee);
		MajArticlesDao majArticles = new MajArticlesDao(ctx);
		majArticles.open();
		// findByMk("4") gives only the ids of that update, and findByIdsAndProduct turns them into
		// T1 articles, so A1 from update "3" is left out.
		List<Article> updated = articles.findByIdsAndProduct(majArticles.findByMk(last.mk), "T1");
		assertEquals(1, updated.size());
		assertEquals("A2", updated.get(0).id);
	}
}
