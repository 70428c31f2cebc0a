package app.vpn;

import app.attempt.AttemptToken;
import app.bridge.RequestId;
import kotlin.jvm.internal.Intrinsics;

/**
 * A 64-bit word with an optional child of the same type that holds indices from 64 up, so index i
 * sits in bit i - 64 * depth. kind 2 is this bit-set form. A kind 0 instance instead keeps a key
 * in bits and a BinderRecord in child. Other methods treat child as an Attempt.
 */
public final class NestedBitSet {
    public long bits;
    public Object child;
    public final int kind;

    public NestedBitSet(int i) {
        this.kind = i;
        switch (i) {
            case 2:
                this.bits = 0L;
                break;
            default:
                break;
        }
    }

    public NestedBitSet(long j, BinderRecord binderRecord) {
        this.kind = 0;
        this.bits = j;
        this.child = binderRecord;
    }

    /**
     * Under the instance lock, drops the child and returns the bits as a RequestId.
     */
    public final synchronized RequestId takeSnapshot() {
        this.child = null;
        return new RequestId(this.bits);
    }

    /**
     * Indices from 64 up go to the child. With no child, clearing a high index is a no-op. i must
     * not be negative.
     */
    public void clearBit(int i) {
        if (i >= 64) {
            NestedBitSet nestedBitSet = (NestedBitSet) this.child;
            if (nestedBitSet != null) {
                nestedBitSet.clearBit(i - 64);
                return;
            }
            return;
        }
        this.bits &= ~(1L << i);
    }

    /**
     * Clears child only when it holds this same attempt. Any other attempt leaves it in place.
     */
    public final synchronized void releaseAttempt(AttemptToken attempt) {
        Intrinsics.checkNotNullParameter(attempt, "attempt");
        if (!Intrinsics.areEqual((AttemptToken) this.child, attempt)) {
            return;
        }
        this.child = null;
    }

    /**
     * Counts set bits below index i across the chain. Example: bits 0b1011 with i = 2 gives 2. i =
     * 0 gives 0.
     */
    public int countBitsBelow(int i) {
        NestedBitSet nestedBitSet = (NestedBitSet) this.child;
        if (nestedBitSet == null) {
            if (i >= 64) {
                return Long.bitCount(this.bits);
            }
            long j = this.bits;
            return Long.bitCount(j & ((1L << i) - 1));
        }
        if (i >= 64) {
            return nestedBitSet.countBitsBelow(i - 64) + Long.bitCount(this.bits);
        }
        long j2 = this.bits;
        return Long.bitCount(j2 & ((1L << i) - 1));
    }

    /**
     * Creates an empty kind-2 child on demand. hasBit and removeBit call this too, so even reading
     * a high index grows the chain.
     */
    public void ensureChild() {
        if (((NestedBitSet) this.child) == null) {
            this.child = new NestedBitSet(2);
        }
    }

    public boolean hasBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((NestedBitSet) this.child).hasBit(i - 64);
        }
        return (this.bits & (1L << i)) != 0;
    }

    public final synchronized boolean matchesBarrier(RequestId requestId) {
        Intrinsics.checkNotNullParameter(requestId, "stopBarrier");
        return this.bits == requestId.id;
    }

    /**
     * Removes index i, shifts every higher index down by one, and returns whether it was set.
     * Example: 0b10110 with removeBit(1) returns true and leaves 0b1010.
     */
    public boolean removeBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((NestedBitSet) this.child).removeBit(i - 64);
        }
        long j = 1;
        long j2 = j << i;
        long j3 = this.bits;
        boolean z = (j3 & j2) != 0;
        this.bits = j3 & (~j2);
        long j4 = j2 - 1;
        // keeps the bits below i and shifts the ones above it down by one
        this.bits = (this.bits & j4) | Long.rotateRight((~j4) & this.bits, 1);
        NestedBitSet nestedBitSet = (NestedBitSet) this.child;
        // Moves the child's lowest bit into bit 63, then shifts the child as well, so the indices
        // stay contiguous across words.
        if (nestedBitSet != null) {
            if (nestedBitSet.hasBit(0)) {
                setBit(63);
            }
            ((NestedBitSet) this.child).removeBit(0);
        }
        return z;
    }

    /**
     * Zeros every word but keeps the child objects.
     */
    public void clearAll() {
        this.bits = 0L;
        NestedBitSet nestedBitSet = (NestedBitSet) this.child;
        if (nestedBitSet != null) {
            nestedBitSet.clearAll();
        }
    }

    public void setBit(int i) {
        if (i >= 64) {
            ensureChild();
            ((NestedBitSet) this.child).setBit(i - 64);
        } else {
            this.bits = (1L << i) | this.bits;
        }
    }

    /**
     * Higher words print first, separated by "xx". toBinaryString drops leading zeros, so word
     * widths vary.
     */
    public String toString() {
        switch (this.kind) {
            case 2:
                if (((NestedBitSet) this.child) == null) {
                    return Long.toBinaryString(this.bits);
                }
                return ((NestedBitSet) this.child).toString() + "xx" + Long.toBinaryString(this.bits);
            default:
                return super.toString();
        }
    }
}
