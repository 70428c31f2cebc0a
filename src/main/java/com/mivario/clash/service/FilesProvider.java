/*
 * Exposes the app's private files directory as a single document root, with document IDs of the
 * form "data:" plus a path relative to that directory. Each query builds a MatrixCursor with the
 * caller's projection, or with the default one when the caller passes null. queryDocument and
 * queryChildDocuments resolve IDs through a ValueHolder that wraps the files directory, then add
 * rows through includeFile. includeFile either derives a file's ID or checks the one it was given,
 * and fills in name, size, flags and MIME type. openDocument opens regular files only. The holder
 * is rebuilt on every call, so nothing is cached between operations.
 */
package com.mivario.clash.service;

import kotlin.io.FilePathComponents;
import kotlin.io.FilesKt;

import app.provider.ValueHolder;

import com.mivario.clash.R;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Objects;

public final class FilesProvider extends DocumentsProvider {
    /**
     * Default root columns. MatrixCursor.RowBuilder.add skips names that are not in the
     * projection, so a narrower caller projection still works.
     */
    public static final String[] ROOT_PROJECTION = {
            "root_id",
            "flags",
            "icon",
            "title",
            "summary",
            "document_id",
    };
    /**
     * Default document columns, all five of which includeFile fills for every row.
     */
    public static final String[] DOCUMENT_PROJECTION = {
            "document_id",
            "_display_name",
            "mime_type",
            "flags",
            "_size",
    };

    /**
     * Fails with FileNotFoundException when the provider has no context yet or getFilesDir returns
     * null, so every operation reports the same error when the root is unavailable.
     */
    public final ValueHolder getRootHolder() throws FileNotFoundException {
        Context context = getContext();
        File dataDirectory = context == null ? null : context.getFilesDir();
        if (dataDirectory == null) throw new FileNotFoundException("Data root unavailable");
        return new ValueHolder(dataDirectory);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to prepare here, because the root is resolved again on each call.
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor result =
                new MatrixCursor(projection == null ? ROOT_PROJECTION : projection);
        MatrixCursor.RowBuilder row = result.newRow();
        row.add("root_id", "0");
        row.add("flags", Root.FLAG_LOCAL_ONLY);
        row.add("icon", R.drawable.ic_app);
        row.add("title", "SampleApp");
        row.add("summary", "Data");
        // "data:" is the ID that includeFile gives the files directory itself, so browsing from
        // the root lists its top level.
        row.add("document_id", "data:");
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        ValueHolder holder = getRootHolder();
        MatrixCursor result =
                new MatrixCursor(projection == null ? DOCUMENT_PROJECTION : projection);
        // Passing the requested ID makes includeFile check that the ID maps back to this exact
        // file, rather than derive a new ID.
        includeFile(result, holder.getFileForDocumentId(documentId), documentId);
        return result;
    }

    @Override
    public Cursor queryChildDocuments(
            String parentDocumentId,
            String[] projection,
            String sortOrder
    ) throws FileNotFoundException {
        ValueHolder holder = getRootHolder();
        MatrixCursor result =
                new MatrixCursor(projection == null ? DOCUMENT_PROJECTION : projection);
        File parent = holder.getFileForDocumentId(parentDocumentId);
        if (!parent.isDirectory()) throw new FileNotFoundException("Parent directory not found");
        File[] files = parent.listFiles();
        // listFiles returns null on an I/O error, and that case yields an empty listing.
        if (files == null) return result;
        for (File file : files) {
            try {
                // A null ID makes includeFile derive each child's ID. A child that fails the
                // FileNotFoundException checks is left out, and the rest are still listed.
                includeFile(result, file, null);
            } catch (FileNotFoundException ignored) {
            }
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(
            String documentId,
            String mode,
            CancellationSignal signal
    ) throws FileNotFoundException {
        // Cancellation is checked only once, before any file work is done.
        if (signal != null) signal.throwIfCanceled();
        ValueHolder holder = getRootHolder();
        File file = holder.getFileForDocumentId(documentId);
        if (!file.isFile()) throw new FileNotFoundException("Document is not a file");
        // parseMode turns modes such as "r", "w" or "rw" into open flags, and throws
        // IllegalArgumentException for an unknown mode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    public final void includeFile(
            MatrixCursor result,
            File file,
            String documentId
    ) throws FileNotFoundException {
        ValueHolder holder = getRootHolder();
        File base = (File) holder.value;
        // Both the ID test and the relative path below use the file as returned by
        // checkWithinRoot, not the raw argument.
        File resolved = holder.checkWithinRoot(file);
        if (documentId == null) {
            if (resolved.equals(base)) {
                documentId = "data:";
            } else {
                // Path of the file relative to the data root.
                FilePathComponents fileComponents = FilesKt.toComponents(FilesKt.normalize(resolved));
                // Both paths are normalized before they are split, so segments such as "." do not
                // upset the prefix comparison.
                FilePathComponents baseComponents = FilesKt.toComponents(FilesKt.normalize(base));
                List<File> fileSegments = fileComponents.getSegments();
                List<File> baseSegments = baseComponents.getSegments();
                String relativePath = null;
                if (fileComponents.getRoot().equals(baseComponents.getRoot())) {
                    int baseCount = baseSegments.size();
                    int fileCount = fileSegments.size();
                    int limit = Math.min(fileCount, baseCount);
                    int sameCount = 0;
                    // Counts the leading segments the two paths share. For example, base
                    // /data/user/0/app/files and file /data/user/0/app/files/conf/a.yaml share 5
                    // segments.
                    while (sameCount < limit
                            && Objects.equals(fileSegments.get(sameCount), baseSegments.get(sameCount))) {
                        sameCount++;
                    }
                    StringBuilder builder = new StringBuilder();
                    boolean leavesBase = false;
                    // Step up once for every base segment not shared with the file.
                    for (int index = baseCount - 1; index >= sameCount; index--) {
                        // If an unmatched base segment is itself "..", stepping up cannot be
                        // expressed. relativePath then stays null and the exception below is
                        // thrown.
                        if (Objects.equals(baseSegments.get(index).getName(), "..")) {
                            leavesBase = true;
                            break;
                        }
                        builder.append("..");
                        if (index != sameCount) builder.append(File.separatorChar);
                    }
                    if (!leavesBase) {
                        if (sameCount < fileCount) {
                            // A separator is needed only when ".." parts came first. In the
                            // 7-segment example no step-up occurs, and the path is simply
                            // "conf/a.yaml".
                            if (sameCount < baseCount) builder.append(File.separatorChar);
                            for (int index = sameCount; index < fileCount; index++) {
                                if (index > sameCount) builder.append(File.separator);
                                builder.append(fileSegments.get(index));
                            }
                        }
                        relativePath = builder.toString();
                    }
                }
                // This is reached when the roots differ or the base climbs out through "..". It is
                // an IllegalArgumentException, not a FileNotFoundException.
                if (relativePath == null) {
                    throw new IllegalArgumentException(
                            "this and base files have different roots: " + resolved + " and " + base + ".");
                }
                // new File(...).getPath() normalizes the separators, which gives IDs such as
                // "data:conf/a.yaml".
                documentId = "data:" + new File(relativePath).getPath();
            }
        } else if (!holder.getFileForDocumentId(documentId).equals(resolved)) {
            // A supplied ID must resolve back to the same file, otherwise the row is refused.
            throw new FileNotFoundException("Document ID differs");
        }
        // Existence is checked only after the ID work, so a missing file can still get a
        // valid-looking ID before it is rejected here.
        if (!file.exists()) throw new FileNotFoundException("Document not found");
        MatrixCursor.RowBuilder row = result.newRow();
        row.add("document_id", documentId);
        row.add("_display_name", file.getName());
        row.add("_size", file.length());
        row.add(
                "flags",
                file.isFile() && file.canWrite() ? Document.FLAG_SUPPORTS_WRITE : 0
        );
        row.add(
                "mime_type",
                file.isDirectory()
                        ? Document.MIME_TYPE_DIR
                        : "application/octet-stream"
        );
    }
}
