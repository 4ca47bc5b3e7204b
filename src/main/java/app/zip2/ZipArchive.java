/*
 * Extracts a zip read from a stream into destDir, which the constructor creates at once. Entry
 * names are appended directly to destDir, so destDir must end with a separator, as in "/data/out/"
 * plus "img/a.png". getTotalSize, extractAll and extractWithFolders each read the input through a
 * ZipInputStream and close it when they finish. Only one of them can therefore be used per
 * instance. Entries with a ".." segment are skipped.
 */
package app.zip2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.base.util.text.StringUtils;

public class ZipArchive {
    public InputStream input;
    public String destDir;

    public ZipArchive(InputStream inputStream, String destDir) {
        this.input = inputStream;
        this.destDir = destDir;
        createDirectory("");
    }

    public long getTotalSize() {
        long totalSize = 0;
        try {
            ZipInputStream zipInputStream = new ZipInputStream(this.input);
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                // getSize returns -1 for an entry whose size is not yet known, so such entries
                // lower the total. Read errors are swallowed and the partial sum is returned.
                totalSize += nextEntry.getSize();
            }
            zipInputStream.close();
        } catch (Exception e) {
        }
        return totalSize;
    }

    public void extractAll() throws Exception {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(this.input);
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                nextEntry.getName();
                byte[] buffer = new byte[32768];
                if (!isInsideDestDir(nextEntry.getName())) {
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    createDirectory(nextEntry.getName());
                } else {
                    // Parent directories are made for each file, because an archive need not list
                    // directory entries before their files.
                    File parentDir = new File(this.destDir + nextEntry.getName()).getParentFile();
                    if (parentDir != null) {
                        parentDir.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(this.destDir + nextEntry.getName());
                    for (int read = zipInputStream.read(buffer, 0, 32768); read != -1; read = zipInputStream.read(buffer, 0, 32768)) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // Any exception is passed to the caller, and files already written stay in
                    // place.
                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            throw e;
        }
    }

    public final void createDirectory(String path) {
        File file = new File(StringUtils.concat(new StringBuilder(), this.destDir, path));
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    public void extractWithFolders(String folder) {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(this.input);
            // Creates folder's iconos and mmc subdirectories under destDir first. Files are still
            // written at destDir plus the entry name, not under folder.
            new File(this.destDir + folder + "/iconos/").mkdirs();
            new File(this.destDir + folder + "/mmc/").mkdirs();
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                nextEntry.getName();
                byte[] buffer = new byte[32768];
                if (!isInsideDestDir(nextEntry.getName())) {
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    createDirectory(nextEntry.getName());
                    continue;
                }
                // No parent directories are made here. If a file's directory does not exist yet,
                // this throws, and the catch below ends extraction silently.
                FileOutputStream fileOutputStream = new FileOutputStream(this.destDir + nextEntry.getName());
                for (int read = zipInputStream.read(buffer, 0, 32768); read != -1; read = zipInputStream.read(buffer, 0, 32768)) {
                    fileOutputStream.write(buffer, 0, read);
                }
                zipInputStream.closeEntry();
                fileOutputStream.close();
            }
            zipInputStream.close();
        } catch (Exception e) {
        }
    }

    // rejects entry names with ".." segments that would be written outside the destination directory
    private boolean isInsideDestDir(String entryName) {
        // Splits on both / and \, so "a\..\b" is caught too. "a/../../b" returns false, while
        // "a..b/c" returns true, because only an exact ".." segment counts.
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
