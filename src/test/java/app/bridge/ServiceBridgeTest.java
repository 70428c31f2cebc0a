/*
 * Tests three separate roles of ServiceBridge, each built through its own constructor: a registry
 * of pending requests that settle once, a saved-state controller that may attach only once and
 * only while its owner is still initializing, and a bounds accumulator that maps points through a
 * 4x4 matrix. The tests reach into the bridge's registry and attached fields directly. The
 * registry test is order-sensitive: completers must be added before the request settles, and
 * detach must come after.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;

/** The request registry, attach (saved-state controller) and expandBounds roles of ServiceBridge. */
public class ServiceBridgeTest {
    @Test
    public void requestSettlesOnceAfterItsCompletersAndDetachFailsTheRest() {
        List<Object> seen = new ArrayList<>();
        // The bridge's error handler records each completer failure as "method:message", so a
        // throwing completer shows up as "start:boom" instead of stopping the completers after it.
        ServiceBridge bridge = new ServiceBridge((method, error) -> { seen.add(method + ":" + ((Throwable) error).getMessage()); return Unit.INSTANCE; });
        BridgeRequest done = new BridgeRequest(bridge, "start", outcome -> { seen.add(outcome); return Unit.INSTANCE; });
        BridgeRequest open = new BridgeRequest(bridge, "stop", outcome -> { seen.add(outcome); return Unit.INSTANCE; });
        ((java.util.Set) bridge.registry).add(done);
        ((java.util.Set) bridge.registry).add(open);
        // Both completers are registered before settling, so they run on complete in the order
        // added; the first throws and its error goes to the bridge's handler.
        done.whenSettled(() -> { throw new IllegalStateException("boom"); });
        done.whenSettled(() -> { seen.add("completer"); return Unit.INSTANCE; });
        // Once complete has run, the later fail is ignored and completeWithError reports false, so
        // the outcome callback fires exactly once.
        done.complete("authorized");
        done.fail("X", "late");
        assertFalse(done.completeWithError(new RuntimeException(), null));
        // The expected order shows the completers ran before the outcome callback received
        // Success("authorized").
        assertEquals(List.of("start:boom", "completer", new Success("authorized")), seen);

        // detach fails every request still pending in the registry; done had already settled, so
        // only open adds an entry, which lands at index 3.
        bridge.detach();
        assertFalse(open.isPending());
        assertEquals(new Failure("SERVICE_BRIDGE_DETACHED", "Android service bridge is detached"), seen.get(3));
        List<Object> late = new ArrayList<>();
        // A completer added to an already settled request runs immediately rather than being
        // queued.
        open.whenSettled(() -> { late.add("ran at once"); return Unit.INSTANCE; });
        assertEquals(List.of("ran at once"), late);
    }

    /**
     * A Lifecycle that is also its own SavedStateRegistryOwner, with a state the test can set and
     * a list that records every observer added or removed.
     */
    static final class Owner extends Lifecycle implements SavedStateRegistryOwner {
        State state = State.INITIALIZED;
        final List<LifecycleObserver> observers = new ArrayList<>();
        @Override public void addObserver(LifecycleObserver observer) { observers.add(observer); }
        @Override public void removeObserver(LifecycleObserver observer) { observers.remove(observer); }
        @Override public State getCurrentState() { return state; }
        @Override public Lifecycle getLifecycle() { return this; }
        @Override public SavedStateRegistry getSavedStateRegistry() { return null; }
    }

    @Test
    public void attachOnlyOnceAndOnlyDuringInitialization() {
        Owner owner = new Owner();
        ServiceBridge controller = new ServiceBridge(owner);
        // Attaching while the owner is INITIALIZED registers two observers, per the assertion
        // message.
        controller.attach();
        assertTrue(controller.attached);
        assertEquals("recreator and registry observers", 2, owner.observers.size());
        // A second attach on the same controller throws with the exact message checked here.
        assertEquals("SavedStateRegistry was already attached.", assertThrows(IllegalStateException.class, controller::attach).getMessage());

        // An owner already at STARTED is past initialization, so attach is refused.
        Owner started = new Owner();
        started.state = Lifecycle.State.STARTED;
        assertThrows(IllegalStateException.class, new ServiceBridge(started)::attach);
    }

    @Test
    public void expandBoundsMapsThroughTheMatrix() {
        // Column-major matrix whose elements 12 and 13 translate by (10, 20). (2, 3) maps to (12,
        // 23) and (-20, -30) to (-10, -10), so bounds read as {minX, maxX, minY, maxY} = {-10, 12,
        // -10, 23}.
        double[] translate = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10, 20, 0, 1};
        double[] bounds = {0, 0, 0, 0};
        ServiceBridge affine = new ServiceBridge(true, translate, bounds);
        affine.expandBounds(2, 3);
        affine.expandBounds(-20, -30);
        assertArrayEquals(new double[]{-10, 12, -10, 23}, bounds, 0);

        // Identity except w = 2 in the last element; with the flag false, (4, 6) becomes (4, 6, 0,
        // 2) and is divided by w to give (2, 3).
        double[] perspective = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2};
        double[] divided = {0, 0, 0, 0};
        new ServiceBridge(false, perspective, divided).expandBounds(4, 6);
        assertArrayEquals("divided by w = 2", new double[]{0, 2, 0, 3}, divided, 0);
    }
}
