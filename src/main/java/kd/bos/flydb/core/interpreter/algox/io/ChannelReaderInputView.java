/*
 * Serves big-endian ints, longs and byte runs from a file through one reused buffer: readFully
 * copies from the buffer and calls fill whenever it runs dry, fill hands a Request to the
 * AsynchronousReader and blocks on its future, and the Request reads the file at an absolute
 * offset. Because reads are positional, seek only moves bufferStart and empties the buffer. close
 * shuts the reader before the channel.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import kd.bos.algo.util.memory.DataInputView;

/**
 * Buffered random-access reader on one file. Each buffer fill is a ReaderRequest run by the reader
 * IO thread; the view waits on its future before using the bytes.
 */
public class ChannelReaderInputView implements DataInputView {

    private final AsynchronousReader reader;

    private final FileChannel channel;

    private final byte[] buffer;

    /**
     * File position of buffer[0]; bytes [0, limit) are valid and the next byte is buffer[pos].
     */
    private long bufferStart;

    private int limit;

    private int pos;

    public ChannelReaderInputView(AsynchronousReader reader, int bufSize, String path) throws IOException {
        this.reader = reader;
        this.buffer = new byte[bufSize];
        this.channel = FileChannel.open(Paths.get(path), StandardOpenOption.READ);
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        int off = 0;
        // Copies as much as the buffer holds and refills in between; with an 8-byte buffer, pos 6
        // and limit 8, a 4-byte read copies 2 bytes, fills, then copies the other 2.
        while (off < b.length) {
            if (pos == limit) {
                fill();
            }
            int n = Math.min(b.length - off, limit - pos);
            System.arraycopy(buffer, pos, b, off, n);
            pos += n;
            off += n;
        }
    }

    @Override
    public int readInt() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        return ByteBuffer.wrap(b).getInt();
    }

    @Override
    public long readLong() throws IOException {
        byte[] b = new byte[8];
        readFully(b);
        return ByteBuffer.wrap(b).getLong();
    }

    /**
     * Emptying the buffer with limit 0 makes the next read call fill, and fill's bufferStart +=
     * limit then adds nothing, so reading starts exactly at position.
     */
    public void seek(long position) {
        bufferStart = position;
        limit = 0;
        pos = 0;
    }

    private void fill() throws IOException {
        // Moves past the bytes just consumed: after a full 4096-byte buffer at 0, the next fill
        // reads from 4096.
        bufferStart += limit;
        pos = 0;
        limit = 0;
        Request request = new Request(ByteBuffer.wrap(buffer), bufferStart);
        reader.read(request);
        try {
            request.getFuture().get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the failure.
            Thread.currentThread().interrupt();
            throw new IOException("Read error, Thread has interrupted.", e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        }
        // The request wrote into the buffer from index 0, so its position is the byte count; zero
        // means nothing exists at bufferStart.
        limit = request.data.position();
        if (limit == 0) {
            throw new EOFException("End of file: " + bufferStart);
        }
    }

    public void close() throws IOException {
        try {
            reader.close();
        } finally {
            channel.close();
        }
    }

    private class Request implements ReaderRequest {

        private final CompletableFuture<Void> future = new CompletableFuture<>();

        private final ByteBuffer data;

        private final long position;

        Request(ByteBuffer data, long position) {
            this.data = data;
            this.position = position;
        }

        /**
         * Fills the buffer, stopping early only at the end of the file.
         */
        @Override
        public void read() throws IOException {
            while (data.hasRemaining() && channel.read(data, position + data.position()) > 0) {
                // keep reading
            }
        }

        @Override
        public CompletableFuture<?> getFuture() {
            return future;
        }

        @Override
        public AsynchronousIOCallback getCallback() {
            return reader;
        }
    }
}
