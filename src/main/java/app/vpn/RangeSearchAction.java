/*
 * Puts five two-argument actions behind one Function2; kind picks the action and target is the
 * captured value. Kind 0 sends a stop request to a remote service. Kinds 1 and 2 find the first
 * delimiter in a text from a start index and return its position and length, or null. Kind 3 posts
 * a callback on a host's handler after a delay, and any other kind schedules it on a
 * RemoteService's executor. Each case casts target and both arguments without checking, so callers
 * must pass the types that match the kind.
 */
package app.vpn;

import com.mivario.clash.service.RemoteService;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.bridge.TimeoutHandle;
import app.bridge.DeferredTask;
import app.bridge.ServiceHost;
import app.tasks.ScheduledResult;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import service.diagnostics.ServiceInstanceIdentity;

public final class RangeSearchAction implements Function2 {
    /**
     * Picks the branch in invoke; any value outside 0 to 3 takes the executor-scheduling default.
     */
    public final int kind;
    /**
     * Its type depends on kind: an identity for 0, a list of delimiter strings for 1, a char array
     * for 2, a ServiceHost for 3 and a RemoteService for any other kind.
     */
    public final Object target;

    public RangeSearchAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                ServiceInstanceIdentity identity = (ServiceInstanceIdentity) target;
                V0.IRemoteService service = (V0.IRemoteService) first;
                Function1 callback = (Function1) second;
                Intrinsics.checkNotNullParameter(service, "service");
                Intrinsics.checkNotNullParameter(callback, "onResult");
                // A null identity or token becomes an empty token, and a null identity gives
                // activation order 0, so stop is still sent without an identity.
                String token = identity != null ? identity.token : null;
                if (token == null) {
                    token = "";
                }
                // onResult is wrapped in TimeCallbackBinder variant 1, while VpnStartAction's
                // start request uses variant 0.
                service.stop(token, identity != null ? identity.activationOrder : 0L, new TimeCallbackBinder(callback, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) target;
                CharSequence text = (CharSequence) first;
                int startIndex = ((Integer) second).intValue();
                Intrinsics.checkNotNullParameter(text, "$this$DelimitedRangesSequence");
                Pair pair = null;
                // A single delimiter takes the plain indexOf path from startIndex. An empty list
                // or several delimiters go to the position-by-position scan, and an empty list
                // finds nothing there.
                if (list.size() == 1) {
                    int size = list.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size != 1) {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                    String delimiterStr = (String) list.get(0);
                    // The search is case-sensitive: for delimiter ";" in "a;b;c" from index 2, it
                    // finds index 3.
                    int index = StringsKt.indexOf(text, delimiterStr, startIndex, false);
                    if (index >= 0) {
                        pair = new Pair(Integer.valueOf(index), delimiterStr);
                    }
                } else {
                    // A negative start is clamped to 0. The range ends at text.length() inclusive,
                    // so a start past the end gives an empty range and no match.
                    int currentIndex = startIndex >= 0 ? startIndex : 0;
                    IntProgression range = new IntRange(currentIndex, text.length());
                    int last = range.getLast();
                    // Strings are compared with regionMatches and other CharSequences with
                    // regionMatchesImpl; apart from that, the two loops are the same.
                    if (text instanceof String) {
                        if (currentIndex <= last) {
                            while (true) {
                                String match = null;
                                // At each position the delimiters are tried in list order and the
                                // first match wins. For ["ab", "a"] against "abc" from 0, the
                                // result is "ab", but for ["a", "ab"] it is "a", so list order
                                // decides between prefixes.
                                Iterator iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    String delimiter = (String) iterator.next();
                                    if (StringsKt.regionMatches(delimiter, 0, (String) text, currentIndex, delimiter.length(), false)) {
                                        match = delimiter;
                                        break;
                                    }
                                }
                                if (match != null) {
                                    pair = new Pair(Integer.valueOf(currentIndex), match);
                                    break;
                                }
                                // The loop ends after the last position has been checked, which
                                // keeps currentIndex inside the range.
                                if (currentIndex == last) {
                                    break;
                                }
                                currentIndex++;
                            }
                        }
                    } else if (currentIndex <= last) {
                        while (true) {
                            String match = null;
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                String delimiter = (String) iterator.next();
                                if (StringsKt.regionMatchesImpl(delimiter, 0, text, currentIndex, delimiter.length(), false)) {
                                    match = delimiter;
                                    break;
                                }
                            }
                            if (match != null) {
                                pair = new Pair(Integer.valueOf(currentIndex), match);
                                break;
                            }
                            if (currentIndex == last) {
                                break;
                            }
                            currentIndex++;
                        }
                    }
                }
                Pair indexAndLength = null;
                if (pair != null) {
                    // Turns (index, delimiter) into (index, delimiter length); "--" found at 4
                    // gives (4, 2). The result stays null when nothing matched.
                    indexAndLength = new Pair(pair.getFirst(), Integer.valueOf(((String) pair.getSecond()).length()));
                }
                return indexAndLength;
            }
            case 2: {
                char[] chars = (char[]) target;
                CharSequence text = (CharSequence) first;
                int index = ((Integer) second).intValue();
                Intrinsics.checkNotNullParameter(text, "$this$DelimitedRangesSequence");
                Intrinsics.checkNotNullParameter(text, "<this>");
                Pair indexAndLength = null;
                // A single char searched in a String uses String.indexOf, which gives -1 when the
                // char is absent. Other cases check each position against every char with a
                // case-sensitive CharsKt.equals.
                if (chars.length == 1 && text instanceof String) {
                    int length = chars.length;
                    if (length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (length != 1) {
                        throw new IllegalArgumentException("Array has more than one element.");
                    }
                    char c = chars[0];
                    index = ((String) text).indexOf(c, index);
                } else {
                    // A negative start is clamped to 0. An empty text or a start past the last
                    // index skips the loop and leaves found false.
                    if (index < 0) {
                        index = 0;
                    }
                    int lastIndex = StringsKt.getLastIndex(text);
                    boolean found = false;
                    if (index <= lastIndex) {
                        search:
                        while (true) {
                            char charAtCurrent = text.charAt(index);
                            for (char c : chars) {
                                if (CharsKt.equals(c, charAtCurrent, false)) {
                                    found = true;
                                    // The labeled break leaves both loops at the first position
                                    // where any of the chars matches, so index keeps that
                                    // position.
                                    break search;
                                }
                            }
                            if (index == lastIndex) {
                                break;
                            }
                            index++;
                        }
                    }
                    // -1 marks "not found", so the shared check below returns null for both search
                    // paths.
                    if (!found) {
                        index = -1;
                    }
                }
                if (index >= 0) {
                    // Each match is one char long: ',' found at 3 gives (3, 1).
                    indexAndLength = new Pair(Integer.valueOf(index), 1);
                }
                return indexAndLength;
            }
            case 3: {
                ServiceHost host = (ServiceHost) target;
                long delay = ((Long) first).longValue();
                Function0 callback = (Function0) second;
                Intrinsics.checkNotNullParameter(callback, "callback");
                // Posts the callback on the host's handler after delay milliseconds; the
                // returned pair ties the task to that handler.
                DeferredTask deferredTask = new DeferredTask(callback, 0);
                host.handler.postDelayed(deferredTask, delay);
                return new TimeoutHandle(host, deferredTask);
            }
            default: {
                RemoteService remoteService = (RemoteService) target;
                long delay = ((Long) first).longValue();
                Function0 callback = (Function0) second;
                Intrinsics.checkNotNullParameter(callback, "callback");
                // Unlike kind 3, the callback goes to the RemoteService's executor with the delay
                // read as milliseconds, and the future comes back wrapped in ScheduledResult
                // variant 3.
                ScheduledFuture schedule = remoteService.executor.schedule(new DeferredTask(callback, 1), delay, TimeUnit.MILLISECONDS);
                return new ScheduledResult(schedule, 3);
            }
        }
    }
}
