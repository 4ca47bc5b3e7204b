/*
 * Checks that the PDF viewer activity shows the file passed in its intent or, when no file is
 * given, the stream held by the navigator singleton. PDF is a minimal one-page document, written
 * as Latin-1 bytes so it can either be saved to a temporary file or wrapped in a memory stream.
 * Because the stream lives in a shared singleton, clearStream resets it after each test so one
 * test's stream cannot reach the next one.
 */
package com.emc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.support.FragmentNavigator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFViewerActivityTest {

    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearStream() {
        // Static fields keep their values from one Robolectric test to the next, so the stream is
        // reset here.
        FragmentNavigator.getInstance().stream = null;
    }

    @Test
    public void showsTheFileItIsGivenUnderItsNameAndCloses() throws Exception {
        File pdf = folder.newFile("article.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(PDF.getBytes("ISO-8859-1"));
        }
        // An empty stream is set alongside the file, so the assertions below show that the FILE
        // extra takes precedence over the navigator stream.
        FragmentNavigator.getInstance().stream = new ByteArrayInputStream(new byte[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class)
                .putExtra("PDF Name", "Traité de cardiologie").putExtra("FILE", pdf);

        PDFViewerActivity activity = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();

        assertEquals("Traité de cardiologie", activity.titleView.getText().toString());
        // assertEquals rather than assertSame: the view's document only needs to equal the File
        // passed as the intent extra.
        assertEquals(pdf, activity.pdfView.document);
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFileShowsTheDecryptedStream() {
        InputStream decrypted = new ByteArrayInputStream(PDF.getBytes());
        FragmentNavigator.getInstance().stream = decrypted;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class)
                .putExtra("PDF Name", "Article");

        PDFViewerActivity activity = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();

        // assertSame checks that the very stream object reaches the view, with no other stream in
        // between.
        assertSame(decrypted, activity.pdfView.document);
    }
}
