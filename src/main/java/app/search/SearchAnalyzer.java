/*
 * Lucene analyzer that splits text with StandardTokenizer, then applies StandardFilter,
 * lower-casing and ASCII folding in that order.
 */
package app.search;

import java.io.Reader;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Analyzer of the article index, for both the indexer and the query parsers: standard tokens,
 * lower-cased and with accents folded, so "Cœur" and "coeur" match.
 */
public final class SearchAnalyzer extends ReusableAnalyzerBase {

	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		StandardTokenizer source = new StandardTokenizer(Version.LUCENE_35, reader);
		TokenStream result = new LowerCaseFilter(Version.LUCENE_35, new StandardFilter(Version.LUCENE_35, source));
		// fieldName is ignored, so every field is analysed alike; the tokenizer is returned as the
		// source so ReusableAnalyzerBase can reset it with a new Reader when it reuses these
		// components.
		return new TokenStreamComponents(source, new ASCIIFoldingFilter(result));
	}
}
