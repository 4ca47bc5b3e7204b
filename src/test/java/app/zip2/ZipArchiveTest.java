/*
 * Builds a zip in memory and checks that extraction writes its entries under the destination
 * folder. An entry whose name climbs out with "../" must not be written beside that folder. The
 * entries cover a directory, a file inside it, the escaping name and a top-level file.
 */
package app.zip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A downloaded update package unpacks into the data folder, and never outside it. */
public class ZipArchiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsFoldersAndFilesButNoParentEntries() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Each putNextEntry closes the previous entry, so the bytes written after it belong to
		// that entry alone.
		zip.putNextEntry(new ZipEntry("MAJ/"));
		zip.putNextEntry(new ZipEntry("MAJ/T1.plist"));
		zip.write("<plist/>".getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("../escaped.txt"));
		zip.write("x".getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("MAJ.plist"));
		zip.write("<array/>".getBytes(StandardCharsets.UTF_8));
		zip.close();

		File dest = tmp.newFolder("data");
		new ZipArchive(new ByteArrayInputStream(bytes.toByteArray()), dest.getPath() + "/").extractAll();

		// Both the nested file and the top-level file come out with their exact contents.
		assertEquals("<plist/>", new String(Files.readAllBytes(new File(dest, "MAJ/T1.plist").toPath()), StandardCharsets.UTF_8));
		assertEquals("<array/>", new String(Files.readAllBytes(new File(dest, "MAJ.plist").toPath()), StandardCharsets.UTF_8));
		// The escaping entry would land in the temporary root, the parent of data; its absence
		// shows it was not written there.
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}
}
