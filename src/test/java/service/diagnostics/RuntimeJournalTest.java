/*
 * Checks the runtime diagnostics journal kept in the app's no-backup directory. It covers four
 * things: service lifecycle and memory-trim events reaching the diagnostics reply, malformed
 * stored lines and details being dropped, the 64 KiB size cap keeping only the newest entries, and
 * the crash handler writing its entry before passing the crash on. Each test reads results back
 * from the same file through RuntimeJournal.readTailEntries.
 */
package service.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;

import com.google.gson.Gson;
import com.mivario.clash.Start;
import com.mivario.clash.service.RemoteService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class RuntimeJournalTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed and measure this file directly, so its name has to be the one RuntimeJournal
     * writes to.
     */
    final File file = new File(app.getNoBackupFilesDir(), "xxyun-runtime-diagnostic-v2.log");

    List<JournalEntry> entries() throws Exception {
        // Mode "rw" creates the file if it is absent, so reading before any write gives an empty
        // journal rather than an exception.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            return RuntimeJournal.readTailEntries(raf.getChannel());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serviceStagesAndExitsReachTheCollectedDiagnostics() throws Exception {
        Robolectric.buildService(RemoteService.class).create().bind();
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, which the assertion below expects to be
        // journaled with the detail "memory:complete".
        app.onTrimMemory(80);
        // Waits on an empty task on the journal's write executor, so that writes queued earlier,
        // such as the trim event, are expected to be done before anything is read.
        RuntimeJournal.writeExecutor.submit(() -> { }).get();
        // A crash of the process named "<package>:remote" is expected to come back with
        // processRole "remote" and reason "crashJava".
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setProcessName(app.getPackageName() + ":remote")
                        .setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(5).build());

        // Only the second line of the reply is used, and its first three characters are skipped
        // before the JSON is parsed.
        String reply = Start.play("de.vpjs.xxyun/app getRuntimeDiagnostics").split("\n")[1];

        // Gson decodes JSON numbers in an untyped Map as Double, which is why the expected
        // sequence is counted in a double.
        Map<String, Object> result = new Gson().fromJson(reply.substring(3), Map.class);
        assertEquals(true, result.get("supported"));
        Map<String, Object> exit = ((List<Map<String, Object>>) result.get("exitReasons")).get(0);
        assertEquals("remote", exit.get("processRole"));
        assertEquals("crashJava", exit.get("reason"));
        List<String> stages = new ArrayList<>();
        double sequence = 0;
        for (Map<String, Object> entry : (List<Map<String, Object>>) result.get("serviceJournal")) {
            // Sequences must run 1, 2, 3 and so on in order, with no gap or repeat.
            assertEquals(++sequence, entry.get("sequence"));
            stages.add(entry.get("stage") + (entry.containsKey("detail") ? "=" + entry.get("detail") : ""));
        }
        // containsAll rather than equality, because other stages may also be journaled; the
        // collected list serves as the failure message.
        assertTrue(stages.toString(), stages.containsAll(List.of("remoteServiceCreated", "remoteServiceBound", "trimMemory=memory:complete")));
    }

    @Test
    public void badLinesAndDetailsAreDroppedAndThe64KiBCapKeepsTheNewest80() throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The seed holds an unparseable line and a well-formed line with an unknown stage.
            // After one write, only that write survives, numbered 1, so neither seed line is kept
            // or advances the sequence.
            out.write("garbage\n7\t1\tmain\tno_such_stage\t\n".getBytes(StandardCharsets.UTF_8));
        }
        // A detail containing spaces and "!" is expected to be stored as null.
        RuntimeJournal.instance.recordFromContext(app, RuntimeStage.LOW_MEMORY, "not a valid detail!");
        JournalEntry first = entries().get(0);
        assertEquals(1, entries().size());
        assertEquals(1, first.sequence);
        assertNull(first.detail);

        // 400 entries with 160-character details already hold 64,000 detail bytes before any other
        // fields, which pushes the file past 65,536 bytes and forces at least one compaction.
        String detail = "x".repeat(160);
        boolean compacted = false;
        for (int i = 2; i <= 400; i++) {
            long before = file.length();
            RuntimeJournal.instance.recordFromContext(app, RuntimeStage.LOW_MEMORY, detail);
            assertTrue(file.length() <= 64 * 1024);
            List<JournalEntry> entries = entries();
            assertEquals(i, entries.get(entries.size() - 1).sequence);
            assertEquals(detail, entries.get(entries.size() - 1).detail);
            // A shrinking file marks a compaction. Afterwards 81 entries remain, the newest 80
            // plus the one just written; for example, at i = 380 the entries kept are 300 through
            // 380.
            if (file.length() < before) {
                compacted = true;
                assertEquals(81, entries.size());
                assertEquals(i - 80, entries.get(0).sequence);
            }
        }
        assertTrue(compacted);
    }

    @Test
    public void crashHandlerRecordsTheCrashBeforeHandingItOn() throws Exception {
        IllegalStateException crash = new IllegalStateException("boom");
        AtomicReference<List<JournalEntry>> seenByPrevious = new AtomicReference<>();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The previous handler reads the journal when it is called, so the crash entry must
        // already be on disk at hand-off, not written afterwards.
        new CrashHandler(app, (thread, throwable) -> {
            handedOn.set(throwable);
            try {
                seenByPrevious.set(entries());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        JournalEntry last = seenByPrevious.get().get(seenByPrevious.get().size() - 1);
        assertSame(RuntimeStage.PROCESS_CRASHED, last.stage);
        // The crash detail must begin with the exception's class name followed by "@".
        assertTrue(last.detail, last.detail.startsWith("java.lang.IllegalStateException@"));
    }
}
