package com.mia.common.io;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 * File utilities.
 */
public final class Files {
  private static final String BACKUP_EXTENSION = ".bak"; //$NON-NLS-1$

  private static final long DAY = 24L * 60 * 60 * 1000;

  private Files() {
  }

  /**
   * Lists the files of a directory that have an extension.
   * @param dir the directory
   * @param ext the extension, without the dot
   * @return the files found, an empty array when the directory can't be listed
   */
  public static File[] listFiles(File dir, String ext) {
    File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith("." + ext));
    return files == null ? new File[0] : files;
  }

  /**
   * Deletes a file, or a directory with all its content.
   * @return true when it no longer exists
   */
  public static boolean deleteDirectory(File dir) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteDirectory(child);
      }
    }
    return dir.delete() || !dir.exists();
  }

  /**
   * Copies an existing file into a backup beside it, named after the file and its modification
   * time (<code>name.yyyyMMdd-HHmmss-SSS.bak</code>).
   */
  public static void backupFile(File file) throws IOException {
    if (file == null || !file.isFile()) {
      return;
    }
    String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date(file.lastModified())); //$NON-NLS-1$
    File backup = new File(file.getParentFile(), file.getName() + "." + stamp + BACKUP_EXTENSION); //$NON-NLS-1$
    java.nio.file.Files.copy(file.toPath(), backup.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
        java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Deletes the backups of a file (see {@link #backupFile(File)}) beyond the newest
   * <code>maxBackupCount</code> ones, and those older than <code>backupExpiration</code> days.
   */
  public static void cleanObsoleteBackupFile(File file, int maxBackupCount, int backupExpiration) {
    if (file == null || file.getParentFile() == null) {
      return;
    }
    String prefix = file.getName() + "."; //$NON-NLS-1$
    File[] backups = file.getParentFile().listFiles(
        (d, name) -> name.startsWith(prefix) && name.endsWith(BACKUP_EXTENSION));
    if (backups == null) {
      return;
    }
    Arrays.sort(backups, Comparator.comparingLong(File::lastModified).reversed());
    long limit = System.currentTimeMillis() - backupExpiration * DAY;
    for (int i = 0; i < backups.length; i++) {
      if (i >= maxBackupCount || backups[i].lastModified() < limit) {
        backups[i].delete();
      }
    }
  }

  /**
   * The file of a <code>file:</code> URL, escaped or not.
   */
  public static File convertUrlToFile(URL url) {
    try {
      return new File(url.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      return new File(url.getPath());
    }
  }

  /**
   * The file or folder a bundle is installed from, null for no bundle or one that is no file.
   */
  public static File getBundleFile(Bundle bundle) {
    try {
      return bundle == null ? null : FileLocator.getBundleFile(bundle);
    } catch (IOException e) {
      return null;
    }
  }
}
