/*
 * Copies native libraries out of an APK's lib/<abi>/ folders into a target directory, keeping one
 * file per library name. installNativeLibraries opens the APK as a zip and passes it to
 * extractMatchingLibs. That method groups entries by ABI folder and asks readCpuAbi for the device
 * ABI. It then merges the armeabi, armeabi-v7a and device-ABI groups so that later groups replace
 * earlier ones by file name, and writes each chosen entry through copyStream. Any exception on the
 * way makes the public method return false.
 */
package com.mimeno.api.promotesdk;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class NativeLibInstaller {

    public static final String LOG_TAG = "v";

    /**
     * The JVM's os.arch value, captured once when the class loads.
     */
    public static String osArch = System.getProperty("os.arch");

    /**
     * get cpu abi
     *
     * @return cpu abi
     */
    private static String readCpuAbi() throws IOException {
        // Build.CPU_ABI is the fallback, kept when getprop cannot run, prints nothing or throws; a
        // non-empty first output line replaces it in lower case.
        String cpuAbi = Build.CPU_ABI;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            if (process != null) {
                InputStream inputStream = process.getInputStream();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    String str = bufferedReader.readLine();
                    if (!TextUtils.isEmpty(str)) {
                        str = str.toLowerCase();
                        cpuAbi = str;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller gets an ABI string rather than an exception
            // from here.
            Logger.logErrorWithCause("fetchCPUABI", e);
        } finally {
            // destroy also closes the process's streams
            if (process != null) {
                process.destroy();
            }
        }
        return cpuAbi;
    }

    /**
     * 512 KiB copy buffer, allocated afresh for each copied file.
     */
    private static final int BUFFER_SIZE = 512 * 1024;

    /**
     * Writes input into destFile, replacing any existing content, until read returns -1; only the
     * output stream is closed here, and the caller closes input.
     */
    private static void copyStream(InputStream input, File destFile) throws IOException {
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (; ; ) {
                int len = input.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * extract lib in apk file to the given location
     *
     * @param apkFile where apk file located at
     * @param libPath where we install the libraries
     * @return whether the operate is successful
     */
    public static boolean installNativeLibraries(String apkFile, File libPath) {
        // try-with-resources closes the zip whether extraction returns or throws; a missing or
        // non-zip file lands in the catch and yields false.
        try (ZipFile zipFile = new ZipFile(new File(apkFile))) {
            return extractMatchingLibs(zipFile, libPath);
        } catch (Exception e) {
            Logger.logErrorWithCause("installNativeLibraries", e);
        }

        return false;
    }

    private static boolean extractMatchingLibs(ZipFile zipFile, File libPath) throws ZipException, IOException {
        String supportedABI = readCpuAbi();
        Map<String, List<ZipEntry>> entriesMap = new HashMap<String, List<ZipEntry>>();

        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            String entryName = entry.getName();
            // A leading slash is dropped so "/lib/x86/a.so" is grouped like "lib/x86/a.so".
            if (entryName.startsWith("/")) {
                entryName = entryName.substring(1);
            }
            if (entryName.startsWith("lib/")) {
                if (!entry.isDirectory()) {
                    // Searching from index 4 skips "lib/"; for "lib/arm64-v8a/libx.so" the slash
                    // is at 13, giving ABI "arm64-v8a". Files directly under lib/ have no second
                    // slash and are ignored.
                    int nextSlash = entryName.indexOf('/', 4);
                    if (nextSlash >= 0) {
                        String abi = entryName.substring(4, nextSlash).toLowerCase();
                        List<ZipEntry> entryList = entriesMap.get(abi);
                        if (entryList == null) {
                            entryList = new LinkedList<ZipEntry>();
                            entriesMap.put(abi, entryList);
                        }
                        entryList.add(entry);
                    }
                }
            }
        }

        // Keyed by bare file name, so a later put for the same name replaces the earlier ABI's
        // entry and the last group merged wins.
        Map<String, ZipEntry> matchedEntries = new HashMap<String, ZipEntry>();
        // On an armeabi device v7a goes in first and armeabi overrides it: with
        // lib/armeabi/libfoo.so and lib/armeabi-v7a/libfoo.so, the armeabi copy is kept, while
        // v7a-only libraries are still installed.
        if (supportedABI.equals("armeabi")) {
            List<ZipEntry> v7list = entriesMap.get("armeabi-v7a");
            if (v7list != null) {
                for (ZipEntry entry : v7list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }
            List<ZipEntry> v6list = entriesMap.get("armeabi");
            if (v6list != null) {
                for (ZipEntry entry : v6list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }
        } else if (supportedABI.equals("armeabi-v7a")) {
            List<ZipEntry> v6list = entriesMap.get("armeabi");
            if (v6list != null) {
                for (ZipEntry entry : v6list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }

            List<ZipEntry> v7list = entriesMap.get("armeabi-v7a");
            if (v7list != null) {
                for (ZipEntry entry : v7list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }
        } else {
            List<ZipEntry> v6list = entriesMap.get("armeabi");
            if (v6list != null) {
                for (ZipEntry entry : v6list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }

            List<ZipEntry> v7list = entriesMap.get("armeabi-v7a");
            if (v7list != null) {
                for (ZipEntry entry : v7list) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }

			/*
             * others are matched in the end, if conflicted, prefer others
			 */
            List<ZipEntry> others = entriesMap.get(supportedABI);
            if (others != null) {
                for (ZipEntry entry : others) {
                    String entryName = entry.getName();
                    String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    matchedEntries.put(fileName, entry);
                }
            }
        }

        List<ZipEntry> finalMatchedEntries = new LinkedList<ZipEntry>();
        for (Map.Entry<String, ZipEntry> entry : matchedEntries.entrySet()) {
            ZipEntry value = entry.getValue();
            finalMatchedEntries.add(value);
        }

        try {
            // Directory creation and its permission are attempted only when the folder is missing;
            // failures are printed and extraction goes on, so a directory that could not be made
            // surfaces later as an IOException from the copy.
            if (!libPath.exists()) {
                libPath.mkdirs();
                // Octal 0711, which Integer.toOctalString turns back into the string "711".
                int mode = 0711;
                FileUtils.chmodFile(libPath.getAbsolutePath(), Integer.toOctalString(mode));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        for (ZipEntry entry : finalMatchedEntries) {
            String entryName = entry.getName();
            String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
            File destFile = new File(libPath, fileName);
            // A missing file has length 0. Files are rewritten only on a size mismatch, so a
            // same-sized file is left as is even if its bytes differ, and an entry of unknown size
            // (-1) is copied every time.
            long destFileSize = destFile.length();
            long entryFileSize = entry.getSize();
            if (destFileSize != entryFileSize) {
                try (InputStream inputStream = zipFile.getInputStream(entry)) {
                    copyStream(inputStream, destFile);
                }

                FileUtils.chmodFile(destFile.getAbsolutePath(), "711");
            }
        }
        // Reached when every chosen entry was copied or skipped; an empty selection also returns
        // true.
        return true;
    }


}
