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

/**
 * Id 0 sends a stop request. Ids 1 and 2 find the next delimiter from a start index and return
 * (index, length) or null. Other ids schedule a callback after a delay.
 */
public final class RangeSearchAction implements Function2 {
    public final int kind;
    public final Object $delimiter;

    public RangeSearchAction(Object obj, int i) {
        this.kind = i;
        this.$delimiter = obj;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Object obj3 = this.$delimiter;
        switch (this.kind) {
            case 0: {
                ServiceInstanceIdentity serviceInstanceIdentity = (ServiceInstanceIdentity) obj3;
                V0.IRemoteService service = (V0.IRemoteService) obj;
                Function1 callback = (Function1) obj2;
                Intrinsics.checkNotNullParameter(service, "service");
                Intrinsics.checkNotNullParameter(callback, "onResult");
                // With no identity the stop request carries an empty token and activation order 0.
                String str = serviceInstanceIdentity != null ? serviceInstanceIdentity.token : null;
                if (str == null) {
                    str = "";
                }
                service.stop(str, serviceInstanceIdentity != null ? serviceInstanceIdentity.activationOrder : 0L, new ResultCallback(callback, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) obj3;
                CharSequence $this$DelimitedRangesSequence = (CharSequence) obj;
                int startIndex = ((Integer) obj2).intValue();
                Intrinsics.checkNotNullParameter($this$DelimitedRangesSequence, "$this$DelimitedRangesSequence");
                Pair pair = null;
                // A single delimiter takes the plain case-sensitive indexOf path, which returns
                // null when it is not found.
                if (list.size() == 1) {
                    int size = list.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size != 1) {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                    String delimiterStr = (String) list.get(0);
                    int index = StringsKt.indexOf($this$DelimitedRangesSequence, delimiterStr, startIndex, false);
                    if (index >= 0) {
                        pair = new Pair(Integer.valueOf(index), delimiterStr);
                    }
                } else {
                    // A negative start is treated as 0.
                    int currentIndex = startIndex >= 0 ? startIndex : 0;
                    // The range includes length itself, so an empty delimiter still matches when
                    // the start equals the length.
                    IntProgression range = new IntRange(currentIndex, $this$DelimitedRangesSequence.length());
                    int last = range.getLast();
                    // Strings use String regionMatches and other CharSequences use the generic
                    // one; both compare case-sensitively.
                    if ($this$DelimitedRangesSequence instanceof String) {
                        if (currentIndex <= last) {
                            while (true) {
                                String match = null;
                                // Delimiters are tried in list order at each position, so the
                                // first listed one wins, e.g. ["a", "ab"] on "ab" gives length 1.
                                Iterator iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    String delimiter = (String) iterator.next();
                                    if (StringsKt.regionMatches(delimiter, 0, (String) $this$DelimitedRangesSequence, currentIndex, delimiter.length(), false)) {
                                        match = delimiter;
                                        break;
                                    }
                                }
                                if (match != null) {
                                    pair = new Pair(Integer.valueOf(currentIndex), match);
                                    break;
                                }
                                // The scan stops after the last position, leaving pair null when
                                // nothing matched.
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
                                if (StringsKt.regionMatchesImpl(delimiter, 0, $this$DelimitedRangesSequence, currentIndex, delimiter.length(), false)) {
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
                Pair pair4 = null;
                if (pair != null) {
                    // Converts (index, delimiter) to (index, delimiter length), e.g. ", " found at
                    // 3 gives (3, 2).
                    pair4 = new Pair(pair.getFirst(), Integer.valueOf(((String) pair.getSecond()).length()));
                }
                return pair4;
            }
            case 2: {
                char[] cArr = (char[]) obj3;
                CharSequence $this$DelimitedRangesSequence2 = (CharSequence) obj;
                int index$default2 = ((Integer) obj2).intValue();
                Intrinsics.checkNotNullParameter($this$DelimitedRangesSequence2, "$this$DelimitedRangesSequence");
                Intrinsics.checkNotNullParameter($this$DelimitedRangesSequence2, "<this>");
                Pair pair5 = null;
                // One char on a String uses String.indexOf, which treats a negative start as 0 and
                // returns -1 when the char is absent.
                if (cArr.length == 1 && $this$DelimitedRangesSequence2 instanceof String) {
                    int length = cArr.length;
                    if (length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (length != 1) {
                        throw new IllegalArgumentException("Array has more than one element.");
                    }
                    char c = cArr[0];
                    index$default2 = ((String) $this$DelimitedRangesSequence2).indexOf(c, index$default2);
                } else {
                    if (index$default2 < 0) {
                        index$default2 = 0;
                    }
                    // The last index is length - 1; an empty sequence gives -1, so the loop is
                    // skipped and the result is null.
                    int lastIndex = StringsKt.getLastIndex($this$DelimitedRangesSequence2);
                    boolean found = false;
                    if (index$default2 <= lastIndex) {
                        search:
                        while (true) {
                            char charAtCurrent = $this$DelimitedRangesSequence2.charAt(index$default2);
                            for (char c : cArr) {
                                // With ignoreCase false, only exact chars match.
                                if (CharsKt.equals(c, charAtCurrent, false)) {
                                    found = true;
                                    break search;
                                }
                            }
                            if (index$default2 == lastIndex) {
                                break;
                            }
                            index$default2++;
                        }
                    }
                    if (!found) {
                        index$default2 = -1;
                    }
                }
                if (index$default2 >= 0) {
                    // Char delimiters always match with length 1.
                    pair5 = new Pair(Integer.valueOf(index$default2), 1);
                }
                return pair5;
            }
            case 3: {
                ServiceHost handler = (ServiceHost) obj3;
                long delay = ((Long) obj).longValue();
                Function0 stateHolder = (Function0) obj2;
                Intrinsics.checkNotNullParameter(stateHolder, "callback");
                // Posts the callback on the holder's handler after delay milliseconds; the
                // returned pair ties the task to that handler.
                DeferredTask deferredTask = new DeferredTask(stateHolder, 0);
                handler.handler.postDelayed(deferredTask, delay);
                return new TimeoutHandle(handler, deferredTask);
            }
            default: {
                RemoteService remoteService = (RemoteService) obj3;
                long delay2 = ((Long) obj).longValue();
                Function0 stateHolder2 = (Function0) obj2;
                // Triggers static initialization of RemoteService.
                int marker = RemoteService.initMarker;
                Intrinsics.checkNotNullParameter(stateHolder2, "callback");
                // Same contract, using the service's scheduler; the delay is in milliseconds.
                ScheduledFuture schedule = remoteService.executor.schedule(new DeferredTask(stateHolder2, 1), delay2, TimeUnit.MILLISECONDS);
                return new ScheduledResult(schedule, 3);
            }
        }
    }
}
