/*
 * Unzips an archive into a target directory. Each entry's resolved path is checked to lie inside
 * that directory, and parent directories are created as needed. After all entries are written it
 * records the OBB as mounted at version 125 and deletes the version 124 OBB file. Any exception is
 * caught and printed, so a failed extraction leaves those records unset and the old file in place.
 */
package app.support;

import app.language.AppUtils;

import com.emc.activity.AppData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    public String zipPath;
    public String destDir;

    /**
     * The target directory and its parents are created at construction; the result of mkdirs is
     * not checked.
     */
    public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        File dest = new File(destDir + "");
        if (!dest.isDirectory()) {
            dest.mkdirs();
        }
    }

    public void extract(ProgressListener listener) {
        File zip = new File(zipPath);
        File dest = new File(destDir);
        long currentProgress = 0;
        long totalProgress = zip.length();


        try {
            ZipEntry ze;
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zip)));


            byte[] mBuffer = new byte[8192];


            while ((ze = zis.getNextEntry()) != null) {
                if (listener != null) {
                    currentProgress += ze.getCompressedSize();
                    long percentageProgress = currentProgress * 100 / totalProgress;
                }
                File file = new File(dest, ze.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../x" resolves
                // outside dest and ends the extraction by throwing.
                if (!isInsideDirectory(dest, file))
                    throw new IOException("Zip entry outside of target directory: " +
                            ze.getName());
                // For a file entry the parent directory is created, since entries may come without
                // separate directory entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                // An existing file at this path is overwritten.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while (true) {
                        // ZipInputStream returns -1 at the end of the current entry, not of the
                        // archive.
                        int size = zis.read(mBuffer);
                        if (size == -1)
                            break;
                        fout.write(mBuffer, 0, size);
                    }

                } finally {
                    fout.close();
                }
                // Only positive times are applied; getTime returns -1 when the entry has no time.
                if (ze.getTime() > 0) {
                    file.setLastModified(ze.getTime());
                }
            }
            zis.close();



            // Reached only after every entry was extracted without an exception.
            AppUtils.setMountedOBB(AppData.getContext(),true);
            AppUtils.setVCMountedObb(AppData.getContext(),125);

            // Delete the version 124 OBB file
            String versionObbPath = AuthHelper.getInstance().getObbFilePath(AppData.getContext());

            File file_to_delete = new File(versionObbPath);
            if (file_to_delete.exists()) {
                // The result of delete is not checked.
                file_to_delete.delete();
            }

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }


    /**
     * Appending the separator stops a sibling with the same prefix from passing: for base
     * /data/out, /data/out2/a is rejected while /data/out/a is accepted. A path equal to the base
     * is also accepted.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Has no methods; extract only tests it for null.
     */
    public interface ProgressListener {
    }

}
