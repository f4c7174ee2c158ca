/*
 * Buffers big-endian ints, longs and byte runs in memory and hands each filled buffer to the
 * AsynchronousWriter as a copy tagged with its file offset; getPosition counts unflushed bytes
 * too, and seek flushes before moving. The file is created or truncated on open, and close must
 * run so the last partial buffer is enqueued.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import kd.bos.algo.util.memory.DataOutputView;

/**
 * Buffered random-access writer on one file. Each full buffer is copied into a WriterRequest run by
 * the writer IO thread, which writes it at its absolute position, so seek overwrites in place.
 */
public class ChannelWriterOutputView implements DataOutputView {

    private final AsynchronousWriter writer;

    private final FileChannel channel;

    private final byte[] buffer;

    private int count;

    /**
     * File position of buffer[0].
     */
    private long bufferStart;

    public ChannelWriterOutputView(AsynchronousWriter writer, int bufSize, String path) throws IOException {
        this.writer = writer;
        this.buffer = new byte[bufSize];
        this.channel = FileChannel.open(Paths.get(path), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public void write(byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            // A full buffer is flushed only when more bytes arrive, so after a write it may sit
            // full and unsent until the next write, seek or close.
            if (count == buffer.length) {
                flush();
            }
            int n = Math.min(b.length - off, buffer.length - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
        }
    }

    @Override
    public void writeInt(int v) throws IOException {
        write(ByteBuffer.allocate(4).putInt(v).array());
    }

    @Override
    public void writeLong(long v) throws IOException {
        write(ByteBuffer.allocate(8).putLong(v).array());
    }

    /**
     * Logical write position, including bytes still buffered: bufferStart 4096 with count 10 gives
     * 4106.
     */
    public long getPosition() {
        return bufferStart + count;
    }

    public void seek(long pos) throws IOException {
        // Pending bytes must go out at their old offset before bufferStart changes, or they would
        // land at the new one.
        flush();
        bufferStart = pos;
    }

    private void flush() throws IOException {
        if (count > 0) {
            // Copies the filled bytes so the buffer can be refilled while the request waits for
            // the IO thread.
            writer.write(new Request(ByteBuffer.wrap(Arrays.copyOf(buffer, count)), bufferStart));
            bufferStart += count;
            count = 0;
        }
    }

    /**
     * Flushes, waits for every pending write (rethrowing a failure) and closes the file.
     */
    public void close() throws IOException {
        try {
            flush();
            writer.close();
        } finally {
            channel.close();
        }
    }

    private class Request implements WriterRequest {

        private final CompletableFuture<Void> future = new CompletableFuture<>();

        private final ByteBuffer data;

        private final long position;

        Request(ByteBuffer data, long position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void write() throws IOException {
            while (data.hasRemaining()) {
                // Positional writes may be partial; the offset follows data.position(), which
                // starts at 0 on the copied array.
                channel.write(data, position + data.position());
            }
        }

        @Override
        public CompletableFuture<?> getFuture() {
            return future;
        }

        @Override
        public AsynchronousIOCallback getCallback() {
            return writer;
        }
    }
}
