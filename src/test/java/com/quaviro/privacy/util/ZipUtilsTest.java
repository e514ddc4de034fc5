/*
 * Exercises ZipUtils.zipFiles and extractZip on real files in a JUnit temporary folder. A round
 * trip must keep each file's bytes, an entry whose name climbs out of the target folder must not
 * be written, folder entries and nested paths must be created, and failures must reach the caller
 * as exceptions. Some archives come from zipFiles; others are written by hand with ZipOutputStream
 * to get entry names that zipFiles would not produce.
 */
package com.quaviro.privacy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipThenExtractGivesTheSameFiles() throws Exception {
        File a = tmp.newFile("a.bin");
        File b = tmp.newFile("b.txt");
        Files.write(a.toPath(), new byte[]{1, 2, 3, 4});
        Files.write(b.toPath(), "note".getBytes());
        File zip = new File(tmp.getRoot(), "out.zip");
        // The third file does not exist; zipFiles is expected to skip it without failing, and the
        // last assertion confirms no such entry is extracted.
        ZipUtils.zipFiles(new File[]{a, b, new File(tmp.getRoot(), "missing")}, zip);

        File dest = tmp.newFolder("dest");
        // The files are read back directly under dest, so entries must be stored by bare file name
        // with no folder part.
        ZipUtils.extractZip(zip, dest.getPath());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(dest, "a.bin").toPath()));
        assertArrayEquals("note".getBytes(), Files.readAllBytes(new File(dest, "b.txt").toPath()));
        assertFalse(new File(dest, "missing").exists());
    }

    @Test
    public void anEntryThatEscapesTheTargetIsSkipped() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Under dest (tmp/inner), "../escaped.txt" resolves to the temporary folder's root,
            // which is where the assertion looks for it.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
            out.closeEntry();
            // A good entry after the bad one shows extraction goes on past a skipped entry instead
            // of stopping.
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.write("y".getBytes());
            out.closeEntry();
        }
        File dest = tmp.newFolder("inner");
        ZipUtils.extractZip(zip, dest.getPath());
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertArrayEquals("y".getBytes(), Files.readAllBytes(new File(dest, "ok.txt").toPath()));
    }

    @Test
    public void foldersInTheArchiveAreCreated() throws Exception {
        File zip = new File(tmp.getRoot(), "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry holds no data; the next putNextEntry closes it. "sub/deep" has no
            // entry of its own, so extractZip must create parent folders for a file entry.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/deep/c.txt"));
            out.write("z".getBytes());
            out.closeEntry();
        }
        File dest = tmp.newFolder("nested");
        ZipUtils.extractZip(zip, dest.getPath());
        assertArrayEquals("z".getBytes(), Files.readAllBytes(new File(dest, "sub/deep/c.txt").toPath()));
    }

    @Test
    public void aFailedZipOrExtractReachesTheCaller() throws Exception {
        // Both files are named same.txt, so zipFiles writes two entries with one name, and
        // ZipOutputStream rejects the duplicate with a ZipException.
        File a = tmp.newFile("same.txt");
        File b = new File(tmp.newFolder("other"), "same.txt");
        Files.write(b.toPath(), "b".getBytes());
        assertThrows(ZipException.class, () -> ZipUtils.zipFiles(new File[]{a, b}, new File(tmp.getRoot(), "dup.zip")));

        File damaged = tmp.newFile("damaged.zip");
        // Plain text is not a zip archive; extractZip is required to pass the resulting
        // IOException to the caller.
        Files.write(damaged.toPath(), "not a zip".getBytes());
        assertThrows(IOException.class, () -> ZipUtils.extractZip(damaged, tmp.newFolder("none").getPath()));
    }
}
