/*
 * Growable byte array. append copies bytes into the backing array, enlarging it when needed, and
 * toByteArray returns a copy trimmed to the filled length.
 */
package com.galnovex.uba.library;

/**
 * A growable byte array that FileService fills chunk by chunk while it reads a file.
 */
class ByteArrayBuffer {

    private byte[] mBuffer;

    private int mLength;

    public ByteArrayBuffer(int capacity) {
        mBuffer = new byte[Math.max(capacity, 0)];
    }

    public void append(byte[] b, int off, int len) {
        // A null source or a non-positive length appends nothing.
        if (b == null || len <= 0) {
            return;
        }
        int newLength = mLength + len;
        if (newLength > mBuffer.length) {
            // The array grows to double its size or to the exact need, whichever is larger.
            // Example: capacity 4 holding 3 bytes, append 3 gives newLength 6 and a new array of
            // 8.
            byte[] grown = new byte[Math.max(mBuffer.length << 1, newLength)];
            System.arraycopy(mBuffer, 0, grown, 0, mLength);
            mBuffer = grown;
        }
        System.arraycopy(b, off, mBuffer, mLength, len);
        mLength = newLength;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[mLength];
        System.arraycopy(mBuffer, 0, b, 0, mLength);
        return b;
    }
}
