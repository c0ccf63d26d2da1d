package com.mimeno.api.promotesdk;

import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * The SDK's file helpers; copying, deleting, chmod and closing have their one body in the download
 * module's FileUtils.
 */
public final class FileUtils {
  public static final BigInteger ONE_KB;
  public static final BigInteger ONE_MB;
  public static final BigInteger ONE_GB;
  public static final BigInteger ONE_TB;
  public static final BigInteger ONE_PB;
  public static final BigInteger ONE_EB;
  public static final BigInteger ONE_ZB;
  public static final BigInteger ONE_YB;
  public static final File[] EMPTY_FILE_ARRAY = new File[0];
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private static final long MIN_START_INTERVAL = 1000L;
  private static long lastStartTime;

  /**
   * A start within a second of the last one that went through is dropped.
   */
  static synchronized boolean isCalledTooOften() {
    long now = SystemClock.elapsedRealtime();
    if (lastStartTime != 0 && now - lastStartTime < MIN_START_INTERVAL) {
      return true;
    }
    lastStartTime = now;
    return false;
  }

  public static boolean copyAssetToFile(Context context, String assetName, String path) {
    try {
      return com.mimeno.sdk.module.download.apkl.FileUtils.copyStream(
          context.getAssets().open(assetName), new FileOutputStream(path));
    } catch (Exception e) {
      Logger.logErrorWithCause("copyAssetToFile " + assetName, e);
      return false;
    }
  }

  public static boolean copyFile(String fromPath, String toPath) {
    return com.mimeno.sdk.module.download.apkl.FileUtils.copyFile(fromPath, toPath);
  }

  public static boolean deleteFile(File file) {
    return com.mimeno.sdk.module.download.apkl.FileUtils.deleteFile(file);
  }

  public static void chmodFile(String path, String mode) {
    com.mimeno.sdk.module.download.apkl.FileUtils.chmod(path, mode);
  }

  public static void closeQuietly(Closeable... closeables) {
    com.mimeno.sdk.module.download.apkl.FileUtils.closeQuietly(closeables);
  }

  public static void forceDelete(File file) throws IOException {
    if (!file.exists()) {
      return;
    }
    Objects.requireNonNull(file, "File must not be null");
    File canonicalFile;
    if(file.getParent() != null) {
      canonicalFile = file.getParentFile().getCanonicalFile();
      canonicalFile = new File(canonicalFile, file.getName());
    }else{
      canonicalFile = file;
    }
    boolean isSymlink = !canonicalFile.getCanonicalFile().equals(canonicalFile.getAbsoluteFile());
    // contents are only deleted when the file is not a symlink
    if (!isSymlink) {
      deleteDirectoryContents(file);
    }

    if (!file.delete()) {
      throw new IOException("Unable to delete directory " + file + ".");
    }
  }

  public static void writeString(String path, String data) throws IOException {
    FileOutputStream fos = null;
    try {
      File file = new File(path);
      if (!file.exists()) {
        file.createNewFile();
      }
      fos = new FileOutputStream(file);
      fos.write(data.getBytes("UTF-8"));
      fos.close();
    } finally {
      if (null != fos) {
        closeQuietly(fos);
      }
    }
  }

  public static String readFileToString(File file) {
    FileInputStream fis = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      fis = new FileInputStream(file);
      byte[] buffer = new byte[1024 * 5];
      int length;
      while ((length = fis.read(buffer)) != -1) {
        baos.write(buffer, 0, length);
      }
      return new String(baos.toByteArray(), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeQuietly(fis, baos);
    }
    return null;
  }

  private static void deleteDirectoryContents(File directory) throws IOException {
    if (!directory.exists()) {
      return;
    }
    if (!directory.isDirectory()) {
      return;
    }
    File[] files = directory.listFiles();
    if (files == null) {
      throw new IOException("Failed to list contents of " + directory);
    }
    IOException exception = null;
    for (int i = 0; i < files.length; i++) {
      File file = files[i];

      try {
        if (file.isDirectory()) {
          forceDelete(file);
        } else {
          boolean filePresent = file.exists();
          if (!deleteFile(file)) {
            if (filePresent) {
              throw new IOException("Unable to delete file: " + file);
            }
            throw new FileNotFoundException("File does not exist: " + file);
          }
        }
      } catch (IOException e) {
        exception = e;
      }
    }
    if (null != exception) {
      throw exception;
    }
  }

  static {
    ONE_KB = BigInteger.valueOf(1024L);
    ONE_MB = ONE_KB.multiply(ONE_KB);
    ONE_GB = ONE_KB.multiply(ONE_MB);
    ONE_TB = ONE_KB.multiply(ONE_GB);
    ONE_PB = ONE_KB.multiply(ONE_TB);
    ONE_EB = ONE_KB.multiply(ONE_PB);
    ONE_ZB = ONE_KB.multiply(ONE_EB);
    ONE_YB = ONE_KB.multiply(ONE_ZB);
  }
}
