/*
 * Builds and trims a Lucene full-text index of articles, kept in one directory per current
 * language under the app data folder. indexArticles turns each article into a document and commits
 * them all on close. Each document holds analyzed text fields, exact-match id fields, the treatise
 * label read from the database and one iddomaine field per associated domain. deleteArticles
 * removes documents by idarticle. Both return "done" on success and null on any failure, so
 * callers must test for null.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DomaineHasTraitesDao;
import app.model.Domain;
import app.support.LanguageManager;

import com.emc.model.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class ArticleIndexer {
	
	/**
	 * In the app's data folder, where the search screens open it; the current language is
	 * appended, so each language gets its own index directory.
	 */
	private static final String 
	INDEX_DIRECTORY = "indexProdEMC_";

	public String indexArticles(ArrayList<Article> articles, Context context, SQLiteDatabase db) {
		try {
			SearchAnalyzer analyzer = new SearchAnalyzer();
			DomaineHasTraitesDao domaineHasTraitesDao = new DomaineHasTraitesDao(context);

			IndexWriterConfig config = new IndexWriterConfig(
					Version.LUCENE_35, analyzer);

			FSDirectory index = null;
			// The directory name is INDEX_DIRECTORY plus the current language's string form, so
			// indexing the same articles under two languages fills two separate indexes.
			index = FSDirectory.open(new File(context.getApplicationInfo().dataDir, INDEX_DIRECTORY+LanguageManager.getInstance().currentLanguage));
			IndexWriter write = new IndexWriter(index,config);
			try {
			List<Domain> asso = null;
			for(Article art : articles){
				Document doc = new Document();

				// titre, soustitre and resumeHTML are analyzed so their words can be matched in
				// full-text search.
				doc.add(new Field("titre",
						art.titre,
						Field.Store.YES,

						Field.Index.ANALYZED));
				doc.add(new Field("soustitre",

						art.sousTitre,

						Field.Store.YES,


						Field.Index.ANALYZED));
				doc.add(new Field("resumeHTML", art.resumeHTML, Field.Store.YES, Field.Index.ANALYZED));


				// Id fields are NOT_ANALYZED so each is kept as one exact term. deleteArticles
				// relies on this when it deletes by a Term on idarticle.
				doc.add(new Field("idtraite",

						art.codeProduit,
						Field.Store.YES,


						Field.Index.NOT_ANALYZED)); 

				doc.add(new Field("idarticle",

						art.id,
						Field.Store.YES,


						Field.Index.NOT_ANALYZED));	

				doc.add(new Field("articleAuteur",

						art.auteurs,
						Field.Store.YES,


						Field.Index.NOT_ANALYZED));	

				// The search screens show the treatise label of each hit.
				Cursor traite = db.query("Traite", new String[] {"libelle"}, "id_traite=?", new String[] {art.codeProduit}, null, null, null);
				// When no Traite row matches codeProduit, the document has no libelleTraite.
				// Index.NO stores the label for display without making it searchable.
				if (traite.moveToFirst())
					doc.add(new Field("libelleTraite", traite.getString(0), Field.Store.YES, Field.Index.NO));
				traite.close();

				asso = domaineHasTraitesDao.findByTraite(art.codeProduit,db);

				// Each associated domain adds another iddomaine value. A document with domains 3
				// and 5 matches a term query on either; no domains adds nothing.
				for(int i=0;i<asso.size();i++){
					Domain dom = asso.get(i);
					doc.add(new Field("iddomaine",


							""+dom.id ,


							Field.Store.YES,


							Field.Index.NOT_ANALYZED));
				}

				write.addDocument(doc);
			}
			} catch (Exception e) {
				// Unlocks the index and drops the documents of this failed run, as the caller rolls
				// back the database.
				write.rollback();
				throw e;
			}
			// close commits the added documents and releases the write lock. It is not reached
			// when the loop fails, since rollback has already closed the writer.
			write.close();
			return "done";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch(VerifyError v) {
			v.printStackTrace();
			return null;
		}

	}
	public String deleteArticles(ArrayList<Article> articles, Context context) {
		try {
			FSDirectory index = null;

			index = FSDirectory.open(new File(context.getApplicationInfo().dataDir, INDEX_DIRECTORY+LanguageManager.getInstance().currentLanguage));


			// Opened with readOnly false so it may delete. Deletions are committed by close, and
			// an id absent from the index deletes nothing.
			IndexReader reader = IndexReader.open(index, false);


			for(Article art : articles) 
				reader.deleteDocuments(new Term("idarticle", art.id));
			reader.close();
			return "done";
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

	}
}
