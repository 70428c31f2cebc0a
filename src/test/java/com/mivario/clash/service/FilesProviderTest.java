/*
 * Checks a documents provider that exposes the app's files directory under IDs made of "data:"
 * plus a relative path. It is exercised once through Start.play's "!query" commands, as the system
 * browses it, and once through direct calls on FilesProvider. Those calls must refuse IDs that
 * escape the root, lack the prefix or name missing files, must refuse to open directories, and
 * must refuse to list a file's children.
 */
package com.mivario.clash.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.mivario.clash.Start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class FilesProviderTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so sub/b.txt always holds exactly the five bytes of "hello", matching
     * _size=5 in the listing and the text read back.
     */
    @Before
    public void files() throws Exception {
        new File(app.getFilesDir(), "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "sub/b.txt"))) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theSystemBrowsesTheFilesRoot() throws Exception {
        String out = Start.play("!query roots", "!query data:/*", "!query data:sub/*");
        // The root row's icon is a resource id; the next two lines check that it resolves to the
        // ic_app drawable.
        assertTrue(out, out.contains("row root_id=0 flags=2 icon=2131165334"));
        assertEquals("ic_app", app.getResources().getResourceEntryName(2131165334));
        assertNotNull(app.getDrawable(2131165334));
        // The trailing newline pins the ID to exactly "data:", the root's own ID with an empty
        // path.
        assertTrue(out, out.contains("document_id=data:\n"));
        assertTrue(out, out.contains("row document_id=data:sub _display_name=sub mime_type=vnd.android.document/directory"));
        assertTrue(out, out.contains("row document_id=data:sub/b.txt _display_name=b.txt mime_type=application/octet-stream flags=2 _size=5"));
    }

    @Test
    public void opensFilesInsideTheRootAndRefusesEverythingElse() throws Exception {
        FilesProvider provider = Robolectric.setupContentProvider(FilesProvider.class);
        // Closing the stream closes the descriptor (closing the ParcelFileDescriptor itself needs java.io opened to Robolectric).
        ParcelFileDescriptor fd = provider.openDocument("data:sub/b.txt", "r", null);
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // An absolute path inside the files directory is also accepted as an ID, and the row gives
        // that path back unchanged in its first column.
        try (Cursor cursor = provider.queryDocument(new File(app.getFilesDir(), "sub").getPath(), null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(new File(app.getFilesDir(), "sub").getPath(), cursor.getString(0));
        }
        // This sibling's path begins with the files directory's path, so refusing it shows the
        // root check is more than a string prefix test.
        String sibling = app.getFilesDir().getPath() + "X";
        new File(sibling).mkdirs();
        // Each ID here must throw FileNotFoundException. They cover ".." escaping the root, an ID
        // without the prefix, the sibling directory and a missing file. If one is accepted,
        // fail(id) names it, and its AssertionError is not caught by the catch below.
        for (String id : new String[]{"data:../x", "data:sub/../..", "relative/id", sibling, "data:missing"}) {
            try {
                provider.queryDocument(id, null).close();
                fail(id);
            } catch (FileNotFoundException expected) {
            }
        }
        // Directories, the root included, cannot be opened as files.
        for (String id : new String[]{"data:sub", "data:"}) {
            try {
                provider.openDocument(id, "r", null);
                fail(id);
            } catch (FileNotFoundException expected) {
            }
        }
        try {
            provider.queryChildDocuments("data:sub/b.txt", null, (String) null).close();
            fail("a file has no children");
        } catch (FileNotFoundException expected) {
        }
    }
}
