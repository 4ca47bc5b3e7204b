/*
 * Feeds PlistParser small XML plists built in memory. parseMmc returns one map per dict of a root
 * array. parseArticles returns the maps of the articles array and fills the parser's product from
 * the root dict's other keys.
 */
package plist;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The figures of an article come from its MMC.plist; an update's articles from its MAJ file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlistParserTest {

	@Test
	public void parseMmcReadsEachMediaDict() throws Exception {
		// Two media dicts, of which only the first has isDownloaded, given as <true/>.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
				+ "<dict><key>code</key><string>F1</string><key>typeMMC</key><integer>1</integer>"
				+ "<key>isDownloaded</key><true/></dict>"
				+ "<dict><key>code</key><string>V1</string><key>typeMMC</key><integer>2</integer></dict>"
				+ "</array></plist>";
		List<Map<String, Object>> items = new PlistParser(RuntimeEnvironment.getApplication())
				.parseMmc(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, items.size());
		assertEquals("F1", items.get(0).get("code"));
		// typeMMC, written as an <integer>, comes back as an Integer, and isDownloaded as
		// Boolean.TRUE, not as text.
		assertEquals(1, items.get(0).get("typeMMC"));
		assertEquals(Boolean.TRUE, items.get(0).get("isDownloaded"));
		assertEquals(2, items.get(1).get("typeMMC"));
	}

	@Test
	public void parseArticlesReadsAnUpdateFile() throws Exception {
		// The root dict carries the update's own fields beside its articles array, and every field
		// is a <string>, even id.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>MK</key><string>4</string><key>id</key><string>8</string><key>numero</key><string>13</string>"
				+ "<key>annee</key><string>2024</string><key>codeProduit</key><string>T1</string><key>articles</key><array>"
				+ "<dict><key>id</key><string>A2</string><key>titre</key><string>Épilepsie</string><key>hasIcono</key><true/></dict>"
				+ "</array></dict></plist>";
		PlistParser parser = new PlistParser(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> articles = parser.parseArticles(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Épilepsie", articles.get(0).get("titre"));
		assertEquals("A2", articles.get(0).get("id"));
		// id "8" is read into product.id as the number 8 and codeProduit lands in product.traite,
		// while mk, numero and annee stay text.
		assertEquals(8, parser.product.id);
		assertEquals("4", parser.product.mk);
		assertEquals("13", parser.product.numero);
		assertEquals("2024", parser.product.annee);
		assertEquals("T1", parser.product.traite);
	}
}
