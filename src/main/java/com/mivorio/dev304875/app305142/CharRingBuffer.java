/*
 * Fixed-capacity char ring that can add at either end. When full, it drops the char at the
 * opposite end instead of failing. head indexes the first char and size counts chars. Indexes wrap
 * with mask, since the capacity is a power of two.
 */
package com.mivorio.dev304875.app305142;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    int    head;
    int    size;
    final char[] buf;
    int    mask;

    public CharRingBuffer(int initialCapacity) {
        // capacity is rounded up to a power of two so that index wrapping can use a mask
        if (initialCapacity < 4) {
            initialCapacity = 4;
        } else {
            // Smears the highest set bit downward after the decrement, so 5 becomes 8 and 8 stays
            // 8, while values below 4 become 4.
            --initialCapacity;
            initialCapacity |= initialCapacity >>> 1;
            initialCapacity |= initialCapacity >>> 2;
            initialCapacity |= initialCapacity >>> 4;
            initialCapacity |= initialCapacity >>> 8;
            initialCapacity |= initialCapacity >>> 16;
            ++initialCapacity;
        }

        this.buf = new char[initialCapacity];
        this.mask = this.buf.length - 1;
    }

    public final int remainingCapacity() {
        return this.buf.length - this.size;
    }

    public final void addFirst(char e) {
        // Moves head back one slot with wrap, so from 0 it goes to mask; when full this overwrites
        // the last char, which is dropped while size stays.
        this.head = this.head - 1 & this.mask;
        this.buf[this.head] = e;
        if (this.size != this.buf.length) {
            ++this.size;
        }
    }

    public final boolean endsWith(CharSequence search) {
        if (this.size < search.length()) {
            return false;
        }

        int slen = search.length();
        int idx = this.head;

        for (int i = 0; i < slen; ++i) {
            // Starts at offset size minus pattern length from head, so only the newest chars are
            // compared; size 5 with a pattern of length 2 checks the 4th and 5th chars.
            if (this.buf[idx + (this.size - search.length()) + i & this.mask] != search.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public final boolean endsWith(char[] search) {
        if (this.size < search.length) {
            return false;
        }

        int slen = search.length;
        int idx = this.head;

        for (int i = 0; i < slen; ++i) {
            if (this.buf[idx + (this.size - search.length) + i & this.mask] != search[i]) {
                return false;
            }
        }

        return true;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }

        char x = this.buf[this.head];
        this.head = this.head + 1 & this.mask;
        --this.size;
        return x;
    }

    public final boolean addLast(char e) {
        // The tail slot is head plus size; when full that is head itself, so the oldest char is
        // overwritten and head advances past it.
        int privateTail = this.head + this.size & this.mask;
        this.buf[privateTail] = e;
        if (this.size == this.buf.length) {
            this.head = this.head + 1 & this.mask;
        } else {
            ++this.size;
        }

        return true;
    }

    public final char peekFirst() {
        // An empty buffer yields char 0, the same as a stored zero char.
        return this.size == 0 ? 0 : this.buf[this.head];
    }

    public final char peekLast() {
        return this.size == 0 ? 0 : this.buf[this.head + this.size - 1 & this.mask];
    }

    @Override
    public final String toString() {
        char[] toReturn = new char[this.size];
        if (this.size > 0) {
            // The copy splits into two parts when the contents wrap; head equal to end with head 0
            // means a full, unwrapped buffer.
            int end = this.head + this.size & this.mask;
            if (this.head < end) {
                System.arraycopy(this.buf, this.head, toReturn, 0, this.size);
            } else if (this.head == 0) {
                System.arraycopy(this.buf, 0, toReturn, 0, this.size);
            } else if (this.head >= end) {
                int len = this.buf.length - this.head;
                System.arraycopy(this.buf, this.head, toReturn, 0, len);
                System.arraycopy(this.buf, 0, toReturn, len, end);
            }
        }

        return new String(toReturn);
    }
}
