package de.sytalin.basicapp.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helperclass for unzipping file archives
 *
 */
public class ZipHelper {

    /**
     * Unzips an archive named unzipfile
     * @param path a String containing the directory of the zip file, also the target directory
     * @param unzipFile a String containing the name of the zip file inside path
     * @return true if successful
     */
    public static boolean unpackZip(String path, String unzipFile) {
        // path is joined directly to the file name, so it must end with a separator.
        return unpackZip(new File(path + unzipFile));
    }

    /**
     * Unpack the given zipfile into its parent directory.
     * @param zipFile
     */
    public static boolean unpackZip(File zipFile) {
        InputStream is;
        ZipInputStream zis;

        try {
            is = new FileInputStream(zipFile);
            // The separator is added here because entry names are joined to path directly.
            String path = zipFile.getParent() + File.separator;

            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;

            String filename;

            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // skip entries that would end up outside the target directory
                if (!new File(path + filename).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    new File(path + filename).mkdirs();
                    continue;
                }

                // Existing files are overwritten. A file's parent folders are made here, since an
                // archive need not hold directory entries for them.
                new File(path + filename).getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(path + filename);

                // cycle through zip data and save it to files and folders
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
