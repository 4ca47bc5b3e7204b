/*
 * Progress listener that ObbSetupTask hands to ZipExtractor when it extracts the alternate
 * archive.
 */
package app.support;

public class ObbExtractListener implements ZipExtractor.ProgressListener {

    public ObbExtractListener(ObbFileCopier obbFileCopier) {
    }
}
