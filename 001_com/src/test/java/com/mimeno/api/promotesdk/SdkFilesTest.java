/*
 * Tests the SDK's file helpers against a temporary folder and the Robolectric app: native library
 * extraction from an APK, moving the APK directory's contents when it is prepared, and FileUtils'
 * string I/O and recursive delete.
 */
package com.mimeno.api.promotesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkFilesTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void nativeLibrariesOfTheDeviceAbiWinOverArmeabi() throws Exception {
    // The ABI choice below depends on Robolectric reporting armeabi-v7a.
    assertEquals("armeabi-v7a", Build.CPU_ABI);
    File apk = dir.newFile("game.apk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      // liba.so exists for both ABIs and the v7a copy must win. libb.so is only under armeabi,
      // behind a leading slash, and is still installed. The x86 library and the ABI-less
      // lib/libd.so are skipped.
      String[][] entries = {{"lib/armeabi/liba.so", "v5"}, {"lib/armeabi-v7a/liba.so", "v7"},
          {"/lib/armeabi/libb.so", "v5 only"}, {"lib/x86/libc.so", "x86"}, {"lib/libd.so", "no abi"}};
      for (String[] entry : entries) {
        zip.putNextEntry(new ZipEntry(entry[0]));
        zip.write(entry[1].getBytes());
      }
    }
    File libs = new File(dir.getRoot(), "libs");
    assertTrue(NativeLibInstaller.installNativeLibraries(apk.getPath(), libs));
    // Sorted through a TreeSet because File.list gives no order.
    assertArrayEquals(new String[]{"liba.so", "libb.so"}, new java.util.TreeSet<>(java.util.Arrays.asList(libs.list())).toArray());
    assertEquals("v7", new String(Files.readAllBytes(new File(libs, "liba.so").toPath())));
    assertTrue(new File(libs, "liba.so").canExecute());
    // An empty file is not a zip, so installation reports false.
    assertFalse(NativeLibInstaller.installNativeLibraries(dir.newFile("not-a-zip.apk").getPath(), libs));
  }

  @Test
  public void preparingTheApkDirMovesOtherFilesEvenWithoutAnApk() throws Exception {
    File source = new File(PromoteFiles.resolveApkDir(RuntimeEnvironment.getApplication()), "notes.txt");
    Files.write(source.toPath(), "kept".getBytes());
    // The file in resolveApkDir's directory ends up in prepareApkDir's result and leaves its
    // source, though no APK is present.
    String apkDir = PromoteFiles.prepareApkDir(RuntimeEnvironment.getApplication());
    assertEquals("kept", new String(Files.readAllBytes(new File(apkDir, "notes.txt").toPath())));
    assertFalse(source.exists());
  }

  @Test
  public void fileUtilsWritesReadsAndDeletesTrees() throws Exception {
    File tree = dir.newFolder("tree");
    // Round-trips non-ASCII text. forceDelete then removes a tree holding a subdirectory.
    FileUtils.writeString(new File(tree, "a.txt").getPath(), "点游 116");
    assertEquals("点游 116", FileUtils.readFileToString(new File(tree, "a.txt")));
    new File(tree, "sub").mkdir();
    FileUtils.writeString(new File(tree, "sub/b.txt").getPath(), "b");
    FileUtils.forceDelete(tree);
    assertFalse(tree.exists());
  }
}
