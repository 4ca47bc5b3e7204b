/*
 * Reads property-list XML into nested maps and lists with an XmlPullParser, using three stacks:
 * open arrays, open dicts and pending keys. On a start tag, an array or dict pushes a new
 * container and a key pushes its text. A scalar element (string, integer, date, true, false)
 * normally pops the pending key and stores its value in the innermost dict. On an end tag, a
 * closed dict is appended to the enclosing array, and a closed array is stored under its key in
 * the enclosing dict. The array that empties the array stack is returned at once. parseMmc also
 * collects traites strings into articles, and parseArticles fills product from selected string
 * keys.
 */
package plist;

import android.content.Context;

import app.model.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlistParser {

	/**
	 * The Z is a literal, not a zone, so the format's time zone is set to UTC explicitly.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Filled only by parseArticles, from the MK, id, codeProduit, numero and annee strings.
	 */
	public AppConfig product = new AppConfig();
	/**
	 * Appended to by parseMmc and never cleared, so entries build up across calls on the same
	 * parser.
	 */
	public List<ArrayList<Object>> articles = new ArrayList<>();

	public PlistParser(Context context) {
		// these lists are created but never kept
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
	}

	/**
	 * Returns the first array whose closing leaves the array stack empty. For a root array, that
	 * is the root itself.
	 */
	public List<Map<String, Object>> parseMmc(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(inputStream, null);
		Stack arrayArticles = new Stack();
		Stack arrayTraites = new Stack();
		Stack arrayKey = new Stack();
		boolean x = false;
		boolean hasTraites = false;
		boolean isTraite = true;

		ArrayList<Object> traite = new ArrayList<>();

		int event = parser.getEventType();

		while (x != true) {
			// getName gives null for non-tag events, which is why every comparison is written as
			// literal.equalsIgnoreCase(tag).
			String tag = parser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					if ("array".equalsIgnoreCase(tag)) {
						arrayArticles.push(new ArrayList<Map<String, Object>>());
					} else if ("dict".equalsIgnoreCase(tag)) {
						arrayTraites.push(new HashMap<String, Object>());
						isTraite = true;
					} else if ("key".equalsIgnoreCase(tag)) {
						// nextText leaves the parser on the element's end tag, and the loop's next
						// call moves past it. So the END_TAG case never sees key or scalar
						// elements.
						arrayKey.push(parser.nextText());


					} else if ("string".equalsIgnoreCase(tag)) {
						// Strings inside a traites array have no keys of their own, so they go to
						// the running traite list and leave the traites key on the stack. That key
						// is popped when the array closes, which stores an empty list under
						// traites in the dict.
						if (arrayKey.peek().equals("traites")) {
							traite.add(parser.nextText());
							hasTraites = true;
						} else {
							Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
							String parserText = parser.nextText();
							String peekKey = (String) arrayKey.pop();
							d.put(peekKey, parserText);
						}

					} else if ("integer".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						// A non-numeric value throws NumberFormatException, which is not caught
						// here.
						Integer value = new Integer(parser.nextText());
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);

					} else if ("date".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						// Dates are kept here as their raw text; parseArticles converts them to
						// Date.
						String parserText = parser.nextText();
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, parserText);

					} else if ("false".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						Boolean value = new Boolean(false);
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);
					} else if ("true".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						Boolean value = new Boolean(true);
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);

					}
					break;
				case XmlPullParser.END_TAG:
					if ("array".equalsIgnoreCase(tag)) {
						// When a traites array closes, its collected strings become one articles
						// entry. isTraite is then cleared, so the enclosing dict's close adds no
						// empty entry.
						if (hasTraites) {
							articles.add(traite);
							traite = new ArrayList<>();
							hasTraites = false;
							isTraite = false;
						}
						List<Map<String, Object>> d = (List<Map<String, Object>>) arrayArticles.pop();
						// Only arrays are counted here. If the root is a dict with a key a holding
						// an array, that array closes with the stack empty and is returned before
						// the root dict ends.
						if (arrayArticles.isEmpty())
							return d;
						// A nested array is stored under its own key in the enclosing dict. For
						// example, key MMCFiles followed by an array of two dicts yields a two-map
						// list under MMCFiles.
						String peekKey = (String) arrayKey.pop();
						Map<String, Object> peekValue = (Map<String, Object>) arrayTraites.peek();
						peekValue.put(peekKey, d);
					} else if ("dict".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.pop();
						if (!arrayArticles.isEmpty()) {
							ArrayList<Map<String, Object>> parent = (ArrayList<Map<String, Object>>) arrayArticles.peek(); // parent
							parent.add(d);
						}
						// A dict that closes without a traites array closing since the last dict
						// start adds an empty list to articles.
						if (isTraite) {
							articles.add(new ArrayList<>());
						}
					}
					break;
			}
			if (event == XmlPullParser.END_DOCUMENT) {
				x = true;
			}
			event = parser.next();
		}
		return null;
	}

	/**
	 * Uses the same stack walk as parseMmc. The difference is that some string keys fill product
	 * instead of the current dict, and dates are parsed into Date objects.
	 */
	public List<Map<String, Object>> parseArticles(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(inputStream, null);
		Stack arrayArticles = new Stack();
		Stack arrayTraites = new Stack();
		Stack arrayKey = new Stack();
		boolean x = false;

		int event = parser.getEventType();
		// Turns true at the first "articles" key or the first "id" string, so only that first id
		// sets id.
		boolean testarticle = false;
		String annee = "0";

		while (x != true) {
			String tag = parser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					if ("array".equalsIgnoreCase(tag)) {
						arrayArticles.push(new ArrayList<Map<String, Object>>());
					} else if ("dict".equalsIgnoreCase(tag)) {
						arrayTraites.push(new HashMap<String, Object>());
					} else if ("key".equalsIgnoreCase(tag)) {
						arrayKey.push(parser.nextText());
						if (arrayKey.peek().equals("articles")) {
							testarticle = true;
						}

					} else if ("string".equalsIgnoreCase(tag)) {

						// A string under the articles key is neither read nor popped. Its text and
						// end-tag events fall through the switch. The MK, id, codeProduit, numero
						// and annee branches below also leave their key on the stack, and the next
						// key is pushed on top of it.
						if (arrayKey.peek().equals("articles")) {
						} else if (arrayKey.peek().equals("MK")) {
							product.mk = parser.nextText();
						} else if (arrayKey.peek().equals("id") && !testarticle) {
							product.id = Integer.parseInt(parser.nextText());
							testarticle = true;
						} else if (arrayKey.peek().equals("codeProduit")) {
							product.traite=parser.nextText();

						} else if (arrayKey.peek().equals("numero")) {
							product.numero=parser.nextText();
						}
						else if (arrayKey.peek().equals("annee")) {
							// Only the first annee is read, because annee starts at "0" and is
							// replaced once. If that first value is itself "0", the next annee
							// string replaces it.
							if (annee.equals("0")) {
								annee = parser.nextText();
								product.annee = annee;

							}
							System.out.println("anne  : "+product.annee);

						}
						else {
							Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
							String parserText = parser.nextText();
							String peekKey = (String) arrayKey.pop();
							d.put(peekKey, parserText);
						}
					} else if ("integer".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						Integer value = new Integer(parser.nextText());
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);

					} else if ("date".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						String date = parser.nextText();
						Date valueDate = null;
						try {
							// The format reads text of the form year-month-day, a literal T,
							// hours:minutes:seconds and a trailing Z, as UTC.
							valueDate = DATE_FORMAT.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
							System.out.println("jdoeMAJ 3 Error : " + e.toString());
						}
						String peekKey = (String) arrayKey.pop();
						// If parsing failed, the key is stored with a null Date, so readers must
						// allow for null.
						d.put(peekKey, valueDate);

					} else if ("false".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						Boolean value = new Boolean(false);
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);
					} else if ("true".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.peek();
						Boolean value = new Boolean(true);
						String peekKey = (String) arrayKey.pop();
						d.put(peekKey, value);

					}
					break;
				case XmlPullParser.END_TAG:
					if ("array".equalsIgnoreCase(tag)) {
						List<Map<String, Object>> d = (List<Map<String, Object>>) arrayArticles.pop();
						if (arrayArticles.isEmpty())
							return d;
						String peekKey = (String) arrayKey.pop();
						Map<String, Object> peekValue = (Map<String, Object>) arrayTraites.peek();
						peekValue.put(peekKey, d);
					} else if ("dict".equalsIgnoreCase(tag)) {
						Map<String, Object> d = (Map<String, Object>) arrayTraites.pop();
						// Unlike parseMmc, this assumes an array is open. A dict closing with no
						// enclosing array makes peek throw EmptyStackException.
						ArrayList<Map<String, Object>> parent = (ArrayList<Map<String, Object>>) arrayArticles.peek(); // parent
						parent.add(d);
					}
					break;
			}
			if (event == XmlPullParser.END_DOCUMENT) {
				x = true;
			}
			event = parser.next();
		}
		return null;
	}


	}
