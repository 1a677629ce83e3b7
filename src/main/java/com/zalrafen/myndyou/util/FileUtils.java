/*
 * Helpers for the app's CSV files in the external-storage MyndYou folder: creating folders,
 * writing a CSV once, appending one CSV's rows to another, listing, counting, checking and
 * deleting files, and zipping a single file beside itself. writeCsv and mergeCsvFiles share one
 * line layout, header first and a line break before each later row with none at the end, so a
 * merged file keeps one record per line. createZipFile and getZip derive the same .zip path from a
 * file's extension, so getZip finds what createZipFile wrote. Failures are mostly logged rather
 * than thrown.
 */
package com.zalrafen.myndyou.util;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zalrafen.myndyou.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    public static final String ZIP = ".zip";


    /**
     * Retrieves all CSV files inside a path
     *
     * @param parentDirectory directory to search
     * @return ArrayList loaded with CSV files within path
     */
    public static ArrayList<File> getListFiles(File parentDirectory, boolean includeDirectories) {
        // Only names ending in .csv are kept; with includeDirectories true each subdirectory is
        // searched recursively with the flag still true, otherwise subdirectories are skipped
        // entirely. An unreadable or non-directory parent makes listFiles return null, which
        // yields an empty list.
        ArrayList<File> files = new ArrayList<>();
        File[] fList = parentDirectory.listFiles();
        if (fList != null && fList.length > 0)
            for (File file : fList) {
                if (file.isDirectory()) {
                    if (includeDirectories) {
                        files.addAll(getListFiles(file, true));
                    }
                } else if (file.getName().endsWith(".csv")) {
                    files.add(file);
                }
            }
        return files;
    }

    /**
     * Encodes the UTF-8 bytes of the name as Base64, e.g. "ab" becomes "YWI=" followed by the line
     * break the DEFAULT flag appends; the raw name is returned only if UTF-8 were unsupported,
     * which Java requires every platform to support.
     */
    public static String getNormalizedFileName(String fileName) {
        String b64;
        try {
            b64 = Base64.encodeToString(fileName.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return fileName;
        }
        return b64;
    }

    /**
     * Resolves path against external storage. A missing folder is created with its parents; a
     * plain file in the way is deleted and the call repeats to create the folder; an existing
     * folder has its direct entries deleted when delete is true, with subfolders removed only if
     * already empty since File.delete does not recurse.
     */
    public static void createDirectoryIfNeed(String path, boolean delete) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + path);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.e(TAG, "createDirectoryIfNeed: can't create directory " + directory.getName());
            }
        } else if (!directory.isDirectory()) {
            directory.delete();
            createDirectoryIfNeed(path, delete);
        } else {
            if (delete) {
                File[] files = directory.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Writes MyndYou/fileName under external storage only when createNewFile actually creates it,
     * so an existing file is left untouched and false is returned; a missing MyndYou folder makes
     * createNewFile throw, which is logged and also yields false.
     */
    public static boolean writeCsv(String header, ArrayList<String> rows, String fileName) {
        final String DirectoryName = "MyndYou";
        boolean isWrote = false;
        File csvFile;
        File folder = new File(Environment.getExternalStorageDirectory()
                + "//" + DirectoryName);

        csvFile = new File(folder, "/" + fileName);
        BufferedWriter out = null;
        try {
            if (csvFile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(csvFile);
                out = new BufferedWriter(new OutputStreamWriter(fOut));
                // The header goes first and each row is preceded by a line break, so the file ends
                // without a trailing newline; mergeCsvFiles relies on that layout when it appends.
                out.write(header);

                for (String row : rows) {
                    out.newLine();
                    out.write(row);
                }
                isWrote = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isWrote;
    }


    public static void mergeCsvFiles(String toFile, String fromFile) {
        mergeCsvFiles(new File(toFile), new File(fromFile));
    }

    /**
     * Appends every line of fromFile except its first (the header) to the end of toFile, each
     * preceded by a line break; e.g. a source of header, r1, r2 adds a break and r1, then a break
     * and r2. fromFile is left as is, and an empty or header-only source adds nothing.
     */
    public static void mergeCsvFiles(File toFile, File fromFile) {
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        String currentLine;
        int currentLineCounter;
        try {
            // Append mode (true) keeps toFile's existing contents; a missing toFile is created.
            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(new File(toFile.getAbsolutePath()), true))
            );
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fromFile))
            );

            currentLineCounter = 0;

            while ((currentLine = bufferedReader.readLine()) != null) {
                currentLineCounter++;

                if (currentLineCounter < 2) {
                    //Skip column titles
                    continue;
                }

                bufferedWriter.newLine();
                bufferedWriter.write(currentLine);

            }
        } catch (IOException e) {
            // I/O errors are logged and reported through Logger, not rethrown, so the method
            // returns normally whether or not every line was copied.
            e.printStackTrace();
            Logger.crashlytics("Error merging files: " + e.getMessage());
            Logger.crashlytics(e);
            Log.e(TAG, "mergeFiles: error: files + " + toFile.getName() + ", " + fromFile.getName(), e);
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();

                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the file if it exists; a failed delete is reported through Logger with an
     * IllegalStateException naming the file, and any exception raised along the way is logged at
     * info level and swallowed.
     */
    public static void delete(File file) {
        try {
            if (file.exists()) {
                boolean delete = file.delete();
                IllegalStateException illegalStateException = new IllegalStateException("FileUtils.delete: file " + file.getName() + " not deleted!");
                if (!delete) {
                    Logger.crashlytics("FileUtils#delete(): file not deleted [ " + file.getName() + " ]");
                    Logger.crashlytics(illegalStateException);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "delete: .....Error" + e.getMessage());
        }
    }

    /**
     * Returns whether a directory is empty.
     *
     * @param file a directory.
     * @return true if `file` is empty, doesn't exist or isn't a directory, false if `file` has any file.
     */
    public static boolean isDirectoryEmpty(File file) {
        File[] files = file.listFiles();
        return files == null || files.length == 0;
    }

    /**
     * Looks in the same MyndYou folder that writeCsv writes to.
     */
    public static boolean exists(String fileName) {
        String path = Environment.getExternalStorageDirectory()
                + "//" + "MyndYou" + "/" + fileName;
        return new File(path).exists();
    }

    /**
     * Replaces "." + inputExtension with outputExtension, which must carry its own dot, e.g.
     * ("a.csv", "csv", ".zip") checks for MyndYou/a.zip.
     */
    public static boolean existsWithExtension(String fileName, String inputExtension, String outputExtension) {
        fileName = fileName.replace("." + inputExtension, outputExtension);
        return exists(fileName);
    }

    /**
     * Counts every direct entry, folders included; null or a non-directory gives 0.
     */
    public static int getNumberOfFiles(File dir) {
        return dir != null && dir.isDirectory() ? dir.listFiles().length : 0;
    }

    /**
     * Zips the file into a sibling with the extension swapped, e.g. /x/data.csv into /x/data.zip.
     */
    public static void createZipFile(File file) {
        String path = file.getAbsolutePath();
        String name = path.replace(getFileExtension(file), ZIP);
        new Compress(path, name).zip();
    }

    public static File getZip(File file) {
        // Computes the same path createZipFile writes to, without creating anything.
        String zipName = file.getAbsolutePath().replace(getFileExtension(file), ZIP);
        return new File(zipName);
    }

    /**
     * Returns the text from the last dot of the absolute path, dot included, e.g. ".csv"; the path
     * must contain a dot, since lastIndexOf gives -1 otherwise and substring throws.
     */
    public static String getFileExtension(File file) {
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
    }

    /**
     * Writes one source file as the only entry of a new zip archive; an instance just holds the
     * two paths, so each zip call rewrites the archive from scratch.
     */
    public static class Compress {
        private static final int BUFFER = 2048;
        private String zipPath;
        private String sourcePath;

        public Compress(String _sourcePath, String _zipPath) {
            sourcePath = _sourcePath;
            zipPath = _zipPath;
        }

        public void zip() {
            BufferedInputStream origin = null;
            ZipOutputStream out = null;
            try {
                FileOutputStream dest = new
                        FileOutputStream(zipPath);
                out = new
                        ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[BUFFER];

                FileInputStream fi = new
                        FileInputStream(sourcePath);
                origin = new
                        BufferedInputStream(fi, BUFFER);
                // The entry is named by the part after the last slash, so the archive stores the
                // bare file name without its folders.
                ZipEntry entry = new ZipEntry(sourcePath.substring(sourcePath.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                // Copies in chunks of up to BUFFER bytes until read returns -1 at end of file.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                boolean exists = new File(zipPath).exists();
                Log.d(TAG, "zip: " + exists);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing out finishes the entry and writes the zip's central directory, so
                    // the archive is complete only after this point; the exists check above runs
                    // before it.
                    if (origin != null)
                        origin.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
