package com.dalrodex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {


    /**
     * Gets a file from internal memory on SDK 19 and below, otherwise from external storage
     *
     * @param relativeFilePath full file path, including File.separator characters.
     * @see FileManager#getFile(android.content.Context, String, boolean)
     */
    public static File getFile(Context context, String relativeFilePath) {
        // On SDK 19 and below this is always internal storage. Above it, storage is external and
        // the result is null when external storage is not mounted, with no internal fallback.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ?
                getFile(context, relativeFilePath, true) :
                getExternalFile(context, relativeFilePath, true);
    }

    /**
     * Gets a file either from sdCard or internal memory (depends on forceInternal flag)
     *
     * @param relativeFilePath full file path, including File.separator characters.
     * @param forceInternal    If true gets an internal storage file even if external storage is available.
     */
    public static File getFile(Context context, String relativeFilePath, boolean forceInternal) {
        File file;

        // Both branches pass createMissingSubDirs=true, so parent directories are created even
        // when the File is only going to be read.
        if (forceInternal) {
            file = getInternalFile(context, relativeFilePath, true);
        } else {
            // Prefer external storage if available
            file = getExternalFile(context, relativeFilePath, true);
            if (file == null) {
                file = getInternalFile(context, relativeFilePath, true);
            }
        }
        return file;
    }

    //<editor-fold desc="Writing">

    /**
     * Saves  a string in a file located under system application's data folder
     */
    public static boolean writeInternalFile(Context context, String relativeFilePath, String data) {
        // Encodes with the platform default charset; readInternalFile decodes with the same
        // default.
        return writeInternalFileBinary(context, relativeFilePath, data.getBytes());
    }

    /**
     * Saves  a byte array in a file located under system application's data folder
     */
    public static boolean writeInternalFileBinary(Context context, String relativeFilePath, byte[] data) {
        FileOutputStream os = null;
        try {
            // A null path throws NullPointerException, which is not caught here.
            os = openInternalFileOutputStream(context, relativeFilePath);
            if (os != null) {
                // FileOutputStream replaces any existing content of the file.
                os.write(data);
            }
            return true;
        } catch (IOException e) {
            Ln.e(e, "writeInternalFile(%s) failed", relativeFilePath);
            return false;
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                if (Ln.isVerboseEnabled()) {
                    Ln.v(e, "writeExternalFile(%s) unable to close.", relativeFilePath);
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Internal">

    /**
     * Opens an input stream of a file located under system application's data folder
     */
    private static FileInputStream openInternalFileInputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }
        File inputFile = getInternalFile(context, relativeFilePath, false);
        if (inputFile == null) {
            throw new IOException("External storage is unavailable, unable to read " + relativeFilePath);
        }
        return new FileInputStream(inputFile);
    }

    /**
     * Reads a string from a file located under system application's data folder
     */
    public static String readInternalFile(Context context, String relativeFilePath) {
        byte[] binaryData = readInternalFileBinary(context, relativeFilePath);
        return (binaryData == null) ? null : new String(binaryData);
    }

    /**
     * Reads a byte array from a file located under system application's data folder
     */
    public static byte[] readInternalFileBinary(Context context, String relativeFilePath) {
        // createMissingSubDirs is false, so a read never creates directories.
        File inputFile = getInternalFile(context, relativeFilePath, false);
        if (L.isEnabled()) {
            if (inputFile == null) {
                L.d("readInternalFileBinary() failed %s cannot be opened!", relativeFilePath);
            } else if (!inputFile.exists()) {
                L.d("readInternalFileBinary() failed %s does not exist!", relativeFilePath);
            }
        }
        // A missing or unresolvable file returns null rather than throwing.
        if (inputFile == null || !inputFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = openInternalFileInputStream(context, relativeFilePath);
            if (fis != null) {
                if (L.isEnabled()) {
                    L.d("readInternalFileBinary() reading %s (size: %dbytes)", relativeFilePath, inputFile.length());
                }
                byte[] data = new byte[(int) inputFile.length()];
                new DataInputStream(fis).readFully(data);
                return data;
            } else {
                if (L.isEnabled()) {
                    L.d("readInternalFileBinary() file input stream is null when reading %s", relativeFilePath);
                }
            }
        } catch (IOException e) {
            L.e(e, "readInternalFileBinary(%s) failed", relativeFilePath);
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                if (Ln.isVerboseEnabled()) {
                    Ln.v(e, "readInternalFileBinary(%s) unable to close.", relativeFilePath);
                }
            }
        }
        // Reached after an IOException or a null stream, so callers see null for every failure.
        return null;
    }

    /**
     * Opens an output stream of a file located under system application's data folder
     */
    private static FileOutputStream openInternalFileOutputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }
        File inputFile = getInternalFile(context, relativeFilePath, true);
        if (inputFile == null) {
            throw new IOException("External storage is unavailable, unable to get external File " + relativeFilePath);
        }
        return new FileOutputStream(inputFile);
    }

    /**
     * Gets a File of a file located under system application's data folder
     */
    private static File getInternalFile(Context context, String relativeFilePath, boolean createMissingSubDirs) {
        // Example: "cfg/a.bin" gives directory <filesDir>/cfg and file <filesDir>/cfg/a.bin;
        // "/cfg/a.bin" gives the same paths because a leading separator is not doubled.
        String DIR_SEPARATOR = System.getProperty("file.separator");
        File internalPathFile = context.getFilesDir();
        String internalFileName;
        File file;

        if (internalPathFile != null) {
            // Directories are built only when the path contains a separator; a bare file name sits
            // directly in the files directory.
            if (createMissingSubDirs && (relativeFilePath.indexOf(DIR_SEPARATOR) != -1)) {
                File dirsOnlyFile = null;
                String dirsOnly = internalPathFile.getAbsolutePath() + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
                if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
                    dirsOnly = internalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
                }
                dirsOnlyFile = new File(dirsOnly);
                // mkdirs returns false when the directory already exists, so only exists()
                // separates a real failure from that case.
                if (!dirsOnlyFile.mkdirs() && !dirsOnlyFile.exists()) {
                    if (Ln.isDebugEnabled()) {
                        Ln.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
                    }
                }
                // A creation failure does not stop the method: the File is still returned, and
                // opening it for writing then fails with FileNotFoundException.
                if (!dirsOnlyFile.exists()) {
                    Ln.e("getInternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
                }
            }

            internalFileName = internalPathFile.getAbsolutePath() + relativeFilePath;
            if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
                internalFileName = internalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath;
            }

            file = new File(internalFileName);
        } else {
            // getFilesDir gave null. The open methods turn this into an IOException, and the read
            // methods return null.
            file = null;
        }
        return file;
    }
    //</editor-fold>

    //<editor-fold desc="External">

    /**
     * Reads a string from a file located in external storage directory
     */
    public static String readExternalFile(Context context, String relativeFilePath) {
        byte[] binaryData = readExternalFileBinary(context, relativeFilePath);
        return (binaryData == null) ? null : new String(binaryData);
    }

    /**
     * Reads a byte array from a file located in external storage directory
     */
    public static byte[] readExternalFileBinary(Context context, String relativeFilePath) {
        // createMissingSubDirs is false, so a read never creates directories.
        File inputFile = getExternalFile(context, relativeFilePath, false);
        if (L.isEnabled()) {
            if (inputFile == null) {
                L.d("readExternalFileBinary() failed %s cannot be opened!", relativeFilePath);
            } else if (!inputFile.exists()) {
                L.d("readExternalFileBinary() failed %s does not exist!", relativeFilePath);
            }
        }
        // Returns null when storage is unmounted or the file is missing.
        if (inputFile == null || !inputFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = openExternalFileInputStream(context, relativeFilePath);
            if (fis != null) {
                if (L.isEnabled()) {
                    L.d("readExternalFileBinary() reading %s (size: %dbytes)", relativeFilePath, inputFile.length());
                }
                byte[] data = new byte[(int) inputFile.length()];
                new DataInputStream(fis).readFully(data);
                return data;
            } else {
                if (L.isEnabled()) {
                    L.d("readExternalFileBinary() file input stream is null when reading %s", relativeFilePath);
                }
            }
        } catch (IOException e) {
            L.e(e, "readExternalFileBinary(%s) failed", relativeFilePath);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                if (Ln.isVerboseEnabled()) {
                    Ln.v(e, "readExternalFileBinary(%s) unable to close.", relativeFilePath);
                }
            }
        }
        return null;
    }

    /**
     * Saves  a string in a file located in external storage directory
     */
    public static boolean writeExternalFile(Context context,
                                            String relativeFilePath, String data) {

        // Encodes with the platform default charset; readExternalFile decodes with the same
        // default.
        return writeExternalFileBinary(context, relativeFilePath,
                data.getBytes());
    }

    /**
     * Saves  a byte array in a file located in external storage directory
     */
    public static boolean writeExternalFileBinary(Context context, String relativeFilePath, byte[] data) {
        FileOutputStream os = null;
        try {
            // A null path throws NullPointerException, which is not caught here.
            os = openExternalFileOutputStream(context, relativeFilePath);
            if (os != null) {
                // FileOutputStream replaces any existing content of the file.
                os.write(data);
            }
            return true;
        } catch (IOException e) {
            Ln.e(e, "writeExternalFile(%s) failed", relativeFilePath);
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                if (Ln.isVerboseEnabled()) {
                    Ln.v(e, "writeExternalFile(%s) unable to close.", relativeFilePath);
                }
            }
        }
    }

    /**
     * Opens an input stream of a file located in external storage directory
     */
    private static FileInputStream openExternalFileInputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }
        File inputFile = getExternalFile(context, relativeFilePath, false);
        if (inputFile == null) {
            throw new IOException("External storage is unavailable, unable to read " + relativeFilePath);
        }
        return new FileInputStream(inputFile);
    }

    /**
     * Opens an Output stream of a file located in external storage directory
     *
     * @param relativeFilePath full file path, including File.separator characters.
     * @throws NullPointerException if relativeFilePath is null
     * @throws IOException          case opening the stream has failed.
     */
    private static FileOutputStream openExternalFileOutputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath must not be null!");
        }
        // Parent directories are created before opening, unlike the input-stream variant.
        File inputFile = getExternalFile(context, relativeFilePath, true);
        if (inputFile == null) {
            throw new IOException("External storage is unavailable, unable to get external File " + relativeFilePath);
        }
        return new FileOutputStream(inputFile);
    }

    /**
     * Gets a File instance of a file located in external storage directory
     *
     * @param relativeFilePath full file path, including File.separator characters.
     * @return null if external storage is unavailable
     */
    private static File getExternalFile(Context context, String relativeFilePath, boolean createMissingSubDirs) {
        File file = null;

        // Only MEDIA_MOUNTED counts. Read-only or removed storage makes the method return null.
        if (hasSdCard()) {
            String DIR_SEPARATOR = System.getProperty("file.separator"),
                    extFileName;
            File externalPathFile;

            // From KitKat on, getExternalFilesDir supplies the app directory. Earlier releases
            // build <storage root>/Android/data/<package>/files by hand, and create it when missing
            // directories are to be created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                externalPathFile = context.getExternalFilesDir(null);
            } else {
                externalPathFile = new File(String.format("%s/Android/data/%s/files", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName()));
                if (createMissingSubDirs) {
                    externalPathFile.mkdirs();
                }
            }

            // getExternalFilesDir can return null when storage is unavailable, and the method then
            // returns null.
            if (externalPathFile != null) {
                if (createMissingSubDirs && (relativeFilePath.indexOf(DIR_SEPARATOR) != -1)) {
                    File dirsOnlyFile = null;
                    String dirsOnly = externalPathFile.getAbsolutePath() + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
                    if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
                        dirsOnly = externalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
                    }

                    dirsOnlyFile = new File(dirsOnly);
                    // mkdirs returns false when the directory already exists, so only exists()
                    // separates a real failure from that case.
                    if (!dirsOnlyFile.mkdirs() && !dirsOnlyFile.exists()) {
                        if (Ln.isDebugEnabled()) {
                            Ln.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
                        }
                    }

                    if (!dirsOnlyFile.mkdirs() && !dirsOnlyFile.exists()) {
                        Ln.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
                    }
                    // A creation failure does not stop the method; the File is still returned and
                    // a later open fails.
                    if (!dirsOnlyFile.exists()) {
                        Ln.e("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
                    }

                }

                // Example: "cfg/a.bin" and "/cfg/a.bin" both resolve to <external files
                // dir>/cfg/a.bin.
                extFileName = externalPathFile.getAbsolutePath() + relativeFilePath;
                if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
                    extFileName = externalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath;
                }
                file = new File(extFileName);
            } else {
                Ln.e("getExternalFile() failure, Environment.getExternalStorageDirectory() returned null!");
            }
        }
        return file;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    //</editor-fold>
}
