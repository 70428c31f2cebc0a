/*
 * Appends diagnostic stage records to a small per-app log file and keeps the file bounded.
 * recordFromContext writes synchronously through appendEntry, while recordAsync queues a
 * JournalWriteTask with the same arguments on a single background thread. appendEntry locks the
 * file, reads its tail to find the next sequence number and appends one encoded line. If the file
 * would outgrow 64 KiB, it is first rewritten to its newest 80 entries. summarizeThrowable builds
 * a detail string that passes the codec's detail pattern.
 */
package service.diagnostics;

import app.vpn.MemberReference;
import app.vpn.ServiceOperation;
import kotlin.ResultKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class RuntimeJournal {
    public static final RuntimeJournal instance = new RuntimeJournal();
    /**
     * Upper bound for the log file, and the most bytes one tail read loads.
     */
    private static final int MAX_FILE_BYTES = 64 * 1024;
    public static final AtomicBoolean writing = new AtomicBoolean(false);
    public static final AtomicLong sequenceCounter = new AtomicLong(0L);
    /**
     * One worker with a queue of 64 keeps journal writes in order and off the caller's thread;
     * once the queue is full, further submissions go to RejectHandler.
     */
    public static final ThreadPoolExecutor writeExecutor =
        new ThreadPoolExecutor(
            1, 1, 30L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(64),
            new BackgroundThreadFactory(0),
            new RejectHandler()
        );

    static {
        // Lets the single worker end after 30 idle seconds; the executor creates a new thread on
        // the next write.
        writeExecutor.allowCoreThreadTimeOut(true);
    }

    public static void record(Context context, RuntimeStage stage) {
        // record writes no detail.
        instance.recordAsync(context, stage, null);
    }

    public final void recordFromContext(ContextWrapper context, RuntimeStage stage, String detail) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context appCtx = context.getApplicationContext();
        // The application context is preferred so the write is not tied to a shorter-lived
        // context; if it is null, the given context is used.
        if (appCtx == null) appCtx = context;
        appendEntry(appCtx, stage, detail, System.currentTimeMillis());
    }

    public final void recordAsync(Context context, RuntimeStage stage, String detail) {
        Context appCtx = context.getApplicationContext();
        if (appCtx == null) appCtx = context;
        final Context safeContext = appCtx;
        // The timestamp is taken at call time, so queueing delay does not shift occurredAtMs.
        final long now = System.currentTimeMillis();
        try {
            writeExecutor.execute(new JournalWriteTask(this, safeContext, stage, detail, now));
        } catch (Throwable t) {
            // Any exception from submission is wrapped in a failure value and dropped, so
            // recording never throws to the caller.
            ResultKt.createFailure(t);
        }
    }

    // Appends one line under a file lock; when the file would exceed 64 KiB it is first rewritten with the newest entries.
    public final synchronized void appendEntry(Context context, RuntimeStage stage, String detail, long occurredAtMs) {
        RandomAccessFile raf;
        try {
            // getNoBackupFilesDir keeps the log out of automatic backups; parent directories are
            // created if missing.
            File file = new File(context.getNoBackupFilesDir(), "xxyun-runtime-diagnostic-v2.log");
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            raf = new RandomAccessFile(file, "rw");
        } catch (Throwable t) {
            // If the file cannot be opened, the error is dropped and no entry is recorded.
            ResultKt.createFailure(t);
            return;
        }
        try {
            FileChannel channel = raf.getChannel();
            // synchronized serializes writers within this process, and the FileLock serializes
            // writers across processes, such as one with the remote role.
            FileLock lock = channel.lock();
            try {
                // The tail is read under the lock, so the next sequence number reflects writes
                // from every process.
                List entries = readTailEntries(channel);
                JournalEntry last = (JournalEntry) (entries.isEmpty() ? null : entries.get(entries.size() - 1));
                // The sequence continues from the last readable entry, so 41 becomes 42; an empty
                // or wholly unreadable file restarts at 1.
                long sequence = (last != null ? last.sequence : 0L) + 1L;
                String role = resolveProcessRole(context);
                // A detail that fails the pattern is stored as null and written as an empty field.
                String safeDetail = detail != null && JournalEntryCodec.detailPattern.matches(detail) ? detail : null;
                JournalEntry nextEntry = new JournalEntry(sequence, occurredAtMs, role, stage, safeDetail);
                String line = JournalEntryCodec.encode(nextEntry) + "\n";
                Charset utf8 = StandardCharsets.UTF_8;
                byte[] lineBytes = line.getBytes(utf8);
                // For example, a 65,500-byte file plus a 60-byte line gives 65,560, which is over
                // 65,536, so the file is first cut to its newest 80 entries.
                long projectedSize = channel.size() + lineBytes.length;
                if (projectedSize > MAX_FILE_BYTES) {
                    rewriteEntries(channel, CollectionsKt.takeLast(entries, 80));
                }
                // The position is set explicitly because readTailEntries and rewriteEntries both
                // moved it.
                channel.position(channel.size());
                channel.write(ByteBuffer.wrap(lineBytes));
                // force(false) flushes the content before the lock is released, without forcing
                // file metadata.
                channel.force(false);
            } finally {
                lock.release();
            }
        } catch (Throwable t) {
            try {
                // closeFinally closes the file and attaches any close error as suppressed; the
                // original error is then rethrown, wrapped and dropped, so appendEntry returns
                // quietly.
                CloseableKt.closeFinally(raf, t);
                throw t;
            } catch (Throwable rethrown) {
                ResultKt.createFailure(rethrown);
                return;
            }
        }
        try {
            // On the success path the file is closed here, and a close error is dropped as well.
            raf.close();
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    // Reads at most the last 64 KiB; a partial first line is dropped when reading starts mid-file.
    public static List readTailEntries(FileChannel channel) throws IOException {
        long size = channel.size();
        if (size <= 0L) {
            return EmptyList.INSTANCE;
        }
        // readSize always fits in an int because it is at most 64 KiB. For example, a 70,000-byte
        // file reads 65,536 bytes from offset 4,464.
        int readSize = (int) (size > MAX_FILE_BYTES ? MAX_FILE_BYTES : size);
        long startOffset = size - readSize;
        channel.position(startOffset);
        ByteBuffer buffer = ByteBuffer.allocate(readSize);
        // Reading stops once the buffer is full or read returns 0 or -1; validLength is the number
        // of bytes actually read.
        while (buffer.hasRemaining() && channel.read(buffer) > 0) {
        }
        byte[] bytes = buffer.array();
        Intrinsics.checkNotNullExpressionValue(bytes, "array(...)");
        int validLength = buffer.position();
        Charset utf8 = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
        String raw = new String(bytes, 0, validLength, utf8);
        if (startOffset > 0L) {
            // If the read holds no newline at all, substringAfter returns the empty default and
            // nothing is decoded; a UTF-8 character split at the cut falls within the dropped
            // text.
            raw = StringsKt.substringAfter(raw, '\n', "");
        }
        Sequence lines = StringsKt.lineSequence(raw);
        // Each line is mapped through a reference to JournalEntryCodec.decode, which yields null
        // for lines it rejects. filterNot then drops the values that ServiceOperation(3) matches,
        // and only the newest 160 are kept.
        MemberReference decode = new MemberReference(1, JournalEntryCodec.instance, JournalEntryCodec.class, "decode", "decode(Ljava/lang/String;)Lcom/mivario/clash/common/XxyunRuntimeJournalEntry;", 0, 0, 3);
        Sequence decoded = SequencesKt.map(lines, decode);
        ServiceOperation isNull = new ServiceOperation(3);
        return CollectionsKt.takeLast(SequencesKt.toList(SequencesKt.filterNot(decoded, isNull)), 160);
    }

    public static List<JournalEntry> readEntries(FileChannel channel) throws IOException {
        // Same result as readTailEntries.
        return readTailEntries(channel);
    }

    /**
     * Replaces the whole file with the given entries, one line per entry.
     */
    public static void rewriteEntries(FileChannel channel, List entries) throws IOException {
        ServiceOperation formatter = new ServiceOperation(4);
        // formatter is joinToString's transform, applied to each entry. The "\n" postfix ends the
        // last line, so the next append starts on a fresh line.
        String payload = CollectionsKt.joinToString(
            entries,
            "\n",
            "",
            "\n",
            -1, "...", formatter
        );
        Charset utf8 = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(utf8, "UTF_8");
        byte[] bytes = payload.getBytes(utf8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Truncating before writing ensures no old bytes remain after the new content.
        channel.truncate(0L);
        channel.position(0L);
        if (bytes.length != 0) {
            channel.write(ByteBuffer.wrap(bytes));
        }
    }

    public static String resolveProcessRole(Context context) {
        String processName = null;
        // On API 28 and later the name comes from Application.getProcessName; older versions
        // search the running processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            Object service = context.getSystemService("activity");
            // If the service is not an ActivityManager or lists no processes, processName stays
            // null and the role becomes "other".
            ActivityManager activityManager = service instanceof ActivityManager ? (ActivityManager) service : null;
            Iterable<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
            if (runningProcesses != null) {
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                    if (process.pid == myPid) {
                        processName = process.processName;
                        break;
                    }
                }
            }
        }
        // The bare package name means the main process and the package name plus ":remote" means
        // the remote process; any other name, or null, gives "other".
        if (Intrinsics.areEqual(processName, context.getPackageName())) {
            return "main";
        }
        if (Intrinsics.areEqual(processName, context.getPackageName() + ":remote")) {
            return "remote";
        }
        return "other";
    }

    /**
     * Builds "ExceptionClass@FrameClass#method" from the first stack frame whose class is in the
     * app's own package, falling back to the top frame. With no frames it is just the exception
     * class name. It returns null when the text fails the detail pattern, for example past 160
     * characters or with a method named "<init>".
     */
    public static String summarizeThrowable(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        StackTraceElement[] frames = throwable.getStackTrace();
        Intrinsics.checkNotNullExpressionValue(frames, "getStackTrace(...)");
        int length = frames.length;
        int i = 0;
        StackTraceElement appFrame = null;
        while (i < length) {
            StackTraceElement candidate = frames[i];
            String className = candidate.getClassName();
            Intrinsics.checkNotNullExpressionValue(className, "getClassName(...)");
            if (StringsKt.startsWith(className, "com.mivario.clash", false)) {
                appFrame = candidate;
                break;
            }
            i++;
        }
        StackTraceElement frame = appFrame;
        if (frame == null) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            Intrinsics.checkNotNullExpressionValue(stackTrace, "getStackTrace(...)");
            frame = stackTrace.length == 0 ? null : stackTrace[0];
        }
        StringBuilder detail = new StringBuilder();
        detail.append(throwable.getClass().getName());
        if (frame != null) {
            detail.append('@');
            detail.append(frame.getClassName());
            detail.append('#');
            detail.append(frame.getMethodName());
        }
        String detailString = detail.toString();
        if (detailString != null && JournalEntryCodec.detailPattern.matches(detailString)) {
            return detailString;
        }
        return null;
    }
}
