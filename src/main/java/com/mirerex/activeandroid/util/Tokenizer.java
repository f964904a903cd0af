/*
 * Reads an input stream one byte at a time with one byte of lookahead. hasNext reads a byte ahead
 * and caches it in mCurrent, and returns false at end of stream (-1). next returns that cached
 * byte, or reads a new one if none is cached. skip checks whether a string starts at the current
 * byte and rewinds the stream if it does not.
 */
package com.mirerex.activeandroid.util;

import java.io.IOException;
import java.io.InputStream;

public class Tokenizer {
    private int mCurrent;
    private boolean mIsNext;
    private final InputStream mStream;

    public Tokenizer(InputStream stream) {
        this.mStream = stream;
    }

    public boolean hasNext() throws IOException {
        if (!this.mIsNext) {
            this.mIsNext = true;
            this.mCurrent = this.mStream.read();
        }
        return this.mCurrent != -1;
    }

    public int next() throws IOException {
        if (!this.mIsNext) {
            this.mCurrent = this.mStream.read();
        }
        this.mIsNext = false;
        return this.mCurrent;
    }

    public boolean skip(String chars) throws IOException {
        int count;
        if (chars == null || (count = chars.length()) == 0 || chars.charAt(0) != this.mCurrent) {
            return false;
        }
        // reset can only rewind to this mark on a stream that supports marking; the limit of
        // count-1 covers the bytes read after the first one.
        this.mStream.mark(count - 1);
        for (int i = 1; i < count; i++) {
            if (this.mStream.read() != chars.charAt(i)) {
                this.mStream.reset();
                return false;
            }
        }
        // On a match the remaining characters have been consumed from the stream, but mCurrent
        // still holds the first one.
        return true;
    }
}
