/*
 * Plays two roles chosen by kind. Kind 2 is a bit set built as a chain of 64-bit words: bits holds
 * indices 0 to 63, and child, another kind-2 node, holds the rest shifted down by 64. Every bit
 * method therefore recurses into child for high indices. Kind 0 pairs a long key in bits with an
 * object in child; BinderRegistry uses that key for pending operations and the child as their
 * BinderRecord. Only the methods on that pair are synchronized; the bit methods take no lock.
 */
package app.vpn;

import app.attempt.AttemptToken;
import app.bridge.RequestId;
import kotlin.jvm.internal.Intrinsics;

public final class NestedBitSet {
    public long bits;
    public Object child;
    public final int kind;

    /**
     * New nodes made by ensureChild are kind 2. Other kinds start with zero bits and no child.
     */
    public NestedBitSet(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.bits = 0L;
                break;
            default:
                break;
        }
    }

    public NestedBitSet(long key, BinderRecord record) {
        this.kind = 0;
        this.bits = key;
        this.child = record;
    }

    /**
     * Drops the attached object and reads the key under the same lock as matchesBarrier and
     * releaseAttempt.
     */
    public final synchronized RequestId takeSnapshot() {
        this.child = null;
        return new RequestId(this.bits);
    }

    /**
     * Indices from 64 up go to the child. With no child, clearing a high index is a no-op. The
     * index must not be negative.
     */
    public void clearBit(int index) {
        if (index >= 64) {
            NestedBitSet next = (NestedBitSet) this.child;
            if (next != null) {
                next.clearBit(index - 64);
                return;
            }
            return;
        }
        this.bits &= ~(1L << index);
    }

    /**
     * Clears child only if it still equals attempt, so a different attachment is left in place.
     */
    public final synchronized void releaseAttempt(AttemptToken attempt) {
        Intrinsics.checkNotNullParameter(attempt, "attempt");
        if (!Intrinsics.areEqual(this.child, attempt)) {
            return;
        }
        this.child = null;
    }

    /**
     * Counts set bits below the index across the chain. Example: bits 0b1011 with index 2 gives
     * 2; index 0 gives 0.
     */
    public int countBitsBelow(int index) {
        NestedBitSet next = (NestedBitSet) this.child;
        if (next == null) {
            if (index >= 64) {
                return Long.bitCount(this.bits);
            }
            long word = this.bits;
            return Long.bitCount(word & ((1L << index) - 1));
        }
        if (index >= 64) {
            return next.countBitsBelow(index - 64) + Long.bitCount(this.bits);
        }
        long word = this.bits;
        return Long.bitCount(word & ((1L << index) - 1));
    }

    /**
     * New nodes are kind 2, so toString prints them as binary words.
     */
    public void ensureChild() {
        if (((NestedBitSet) this.child) == null) {
            this.child = new NestedBitSet(2);
        }
    }

    public boolean hasBit(int index) {
        if (index >= 64) {
            // A high index creates an empty child when none exists, so even reading can grow the
            // chain.
            ensureChild();
            return ((NestedBitSet) this.child).hasBit(index - 64);
        }
        return (this.bits & (1L << index)) != 0;
    }

    public final synchronized boolean matchesBarrier(RequestId stopBarrier) {
        Intrinsics.checkNotNullParameter(stopBarrier, "stopBarrier");
        return this.bits == stopBarrier.id;
    }

    /**
     * Removes the index, shifts every higher index down by one, and returns whether it was set.
     * Example: 0b10110 with removeBit(1) returns true and leaves 0b1010.
     */
    public boolean removeBit(int index) {
        if (index >= 64) {
            ensureChild();
            return ((NestedBitSet) this.child).removeBit(index - 64);
        }
        long one = 1;
        long mask = one << index;
        long word = this.bits;
        boolean wasSet = (word & mask) != 0;
        this.bits = word & (~mask);
        long below = mask - 1;
        // keeps the bits below index and shifts the ones above it down by one
        this.bits = (this.bits & below) | Long.rotateRight((~below) & this.bits, 1);
        // Shifting leaves bit 63 empty. The child's lowest bit moves into it and the child shifts
        // down too, so the chain stays one continuous set.
        NestedBitSet next = (NestedBitSet) this.child;
        if (next != null) {
            if (next.hasBit(0)) {
                setBit(63);
            }
            ((NestedBitSet) this.child).removeBit(0);
        }
        return wasSet;
    }

    /**
     * Zeroes every word along the chain but keeps the nodes.
     */
    public void clearAll() {
        this.bits = 0L;
        NestedBitSet next = (NestedBitSet) this.child;
        if (next != null) {
            next.clearAll();
        }
    }

    /**
     * High indices grow the chain as needed. Index 130 lands in bit 2 of the child's child.
     */
    public void setBit(int index) {
        if (index >= 64) {
            ensureChild();
            ((NestedBitSet) this.child).setBit(index - 64);
        } else {
            this.bits = (1L << index) | this.bits;
        }
    }

    /**
     * Kind 2 prints higher words first, joined by "xx". For example, a word 0b101 with a child
     * holding 0b1 prints 1xx101.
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
