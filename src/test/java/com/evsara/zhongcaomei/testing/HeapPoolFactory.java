/*
 * Supplies Fresco's byte buffers from ordinary Java arrays. The factory builds a Buf directly from
 * a size or an array, or collects a stream into an Out, whose toByteBuffer copies what was written
 * into a new Buf. A Buf holds its array until close, which drops it and makes isClosed true.
 * getNativePtr always throws, because no native memory backs a Buf. Every other pool comes from
 * the parent, which is built with the default PoolConfig.
 */
package com.evsara.zhongcaomei.testing;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Fresco 0.8.x PoolFactory whose byte buffers live on the Java heap (no libmemchunk/libimagepipeline). */
public class HeapPoolFactory extends PoolFactory {
    public HeapPoolFactory() {
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public PooledByteBufferFactory getPooledByteBufferFactory() {
        // One shared factory serves every caller, and it keeps no state of its own.
        return FACTORY;
    }

    static final PooledByteBufferFactory FACTORY = new PooledByteBufferFactory() {
        @Override public PooledByteBuffer newByteBuffer(int size) { return new Buf(new byte[size], size); }
        // The array is cloned, so later writes by the caller don't show through the buffer.
        @Override public PooledByteBuffer newByteBuffer(byte[] bytes) { return new Buf(bytes.clone(), bytes.length); }
        // Without a capacity hint, 16 KB is passed on.
        @Override public PooledByteBuffer newByteBuffer(InputStream in) throws IOException { return newByteBuffer(in, 16 * 1024); }
        @Override public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
            Out out = new Out();
            // Copies 8 KB at a time until read returns no more bytes, then freezes the collected
            // bytes into one Buf.
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            return out.toByteBuffer();
        }
        @Override public PooledByteBufferOutputStream newOutputStream() { return new Out(); }
        @Override public PooledByteBufferOutputStream newOutputStream(int initialCapacity) { return new Out(); }
    };

    static final class Out extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        @Override public void write(int b) { bytes.write(b); }
        @Override public void write(byte[] b, int off, int len) { bytes.write(b, off, len); }
        /**
         * Each call copies the bytes written so far, so the stream can keep growing after a buffer
         * has been taken from it.
         */
        @Override public PooledByteBuffer toByteBuffer() { byte[] a = bytes.toByteArray(); return new Buf(a, a.length); }
        @Override public int size() { return bytes.size(); }
    }

    static final class Buf implements PooledByteBuffer {
        private byte[] data;
        private final int size;
        Buf(byte[] data, int size) { this.data = data; this.size = size; }
        @Override public int size() { return size; }
        @Override public byte read(int offset) { return data[offset]; }
        @Override public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            System.arraycopy(data, offset, buffer, bufferOffset, length);
        }
        @Override public long getNativePtr() { throw new UnsupportedOperationException("heap buffer"); }
        @Override public void close() { data = null; }
        @Override public boolean isClosed() { return data == null; }
    }
}
