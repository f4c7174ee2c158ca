/*
 * Stores row sets in single files and reads them back, moving the bytes through asynchronous
 * writer and reader views made by the IO manager. A Writer first puts a 28-byte header of zeros,
 * then the serialized rows, then the Java-serialized RowMeta and a block index. At close it seeks
 * back to fill in the header and the magic code. A Reader checks the magic code, loads the index
 * into memory, and seeks to the block holding the wanted offset, skipping rows inside that block.
 * getChannel rebuilds a channel's RowMeta and row count from the header alone, while cleanExpired
 * and delete remove files from the storage directory.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.RowSerializer;

import org.apache.commons.io.FileUtils;

public class DataSetStorageManager {

    /**
     * This is the last value Writer.close writes, after the header placeholders have been
     * replaced. Both getChannel and Reader.init reject a file whose first four bytes differ from
     * it.
     */
    private static final int MAGIC_CODE = -4272888; //magic code (4 bytes)

    private final DataSetIOManager ioManager;          //IO管理器
    /**
     * Rows per index block, with one 8-byte index entry kept per block. For example, 1,000,000
     * rows at 5000 per block need 201 entries, counting the first one.
     */
    private final int batchCount;
    private final int readBufSize;
    private final int writeBufSize;

    public DataSetStorageManager(DataSetIOManager ioManager) {
        // Defaults are a 64 KiB buffer for both reading and writing, and 5000 rows per index
        // block.
        this(ioManager, 64 * 1024, 5000);
    }

    public DataSetStorageManager(DataSetIOManager ioManager, int bufSize, int batchCount) {
        this.ioManager = ioManager;
        this.readBufSize = bufSize;
        this.writeBufSize = bufSize;
        //  Dataset 数据存储格式分析
        //  |  Magic Code   |     Count     | RowMeta start | Index start   |
        //  |    4 Byte     |    8 Byte     |    8 Byte     |    8 Byte     |
        //  |                     Block rows                                |
        //  |                                                               |
        //  |                  RowMeta object data                          |
        //  |                                                               |
        //  |                       Index data                              |
        //
        //  每个 Dataset 的索引需要在内存中保存，占用 8 * (Dataset行数 / 每区块行数) Byte 的空间，可通过参数 batchCount 调整。
        //
        this.batchCount = batchCount;
    }

    public DataSetChannel createChannel(String id, RowMeta meta) {
        return ioManager.createChannel(id, meta);
    }

    public DataSetChannel getChannel(String id) throws IOException {
        // This channel has no RowMeta and only supplies the file path for id.
        DataSetChannel pathChannel = ioManager.createChannel(id, null);

        AsynchronousReader reader = ioManager.createAsyncReader();

        ChannelReaderInputView input = new ChannelReaderInputView(reader, readBufSize, pathChannel.getPath());

        int magicCode = input.readInt();
        if (magicCode != MAGIC_CODE) {
            input.close();
            throw new IOException("The file has been damaged, magic code: 0x" + Integer.toHexString(magicCode) + ", path: " + pathChannel.getPath());
        }

        long count = input.readLong();
        long start = input.readLong();
        long end = input.readLong();
        // The RowMeta bytes run from their start offset up to the index start, because
        // Writer.close writes the index right after them.
        int length = (int) (end - start);
        byte[] bytes = new byte[length];
        input.seek(start);
        input.readFully(bytes);
        ByteArrayInputStream metaByteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream metaInputStream = new ObjectInputStream(metaByteArrayInputStream);
        try {
            RowMeta rowMeta = (RowMeta) metaInputStream.readObject();
            metaInputStream.close();
            input.close();

            // A new channel now carries the stored RowMeta and the count read from the header.
            DataSetChannel channel = ioManager.createChannel(id, rowMeta);
            channel.setCount(count);
            return channel;

        } catch (Exception e) {
            input.close();
            throw new IOException("Read rowmeta data cause an exception, msg: " + e.getMessage() + " ,path=" + pathChannel.getPath() + ", start_offset=" + start + "end_offset=" + end, e);
        }


    }

    public void delete(String id) throws IOException {
        DataSetChannel channel = ioManager.createChannel(id, null);
        // Throws IOException when the file cannot be deleted.
        FileUtils.forceDelete(new File(channel.getPath()));
    }

    /**
     * 清理过期dataset文件
     */
    public void cleanExpired(int expiredOfHours) throws IOException {
        // A zero or negative age is raised to one hour.
        if (expiredOfHours <= 0)
            expiredOfHours = 1;

        File baseDir = new File(ioManager.getBaseDir());

        // There is nothing to clean when the storage directory is missing.
        if (!baseDir.exists() || !baseDir.isDirectory()) return;

        List<IOException> ioExceptions = new ArrayList<>();

        String fileSuffix = DataSetChannel.getSuffix();

        // Files.list gives only the direct entries of the directory, and try-with-resources closes
        // the stream.
        try (Stream<Path> paths = Files.list(baseDir.toPath())) {
            int finalExpiredOfHours = expiredOfHours;
            paths.forEach(path -> {
                try {
                    // Only files ending in the dataset suffix are considered.
                    if (!path.toFile().getAbsolutePath().endsWith(fileSuffix)) return;
                    BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                    LocalDateTime lastModifiedTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(attributes.lastModifiedTime().toMillis()), ZoneId.systemDefault());
                    LocalDateTime expiredTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault()).plusHours(-1 * finalExpiredOfHours);
                    // Files modified after the cutoff are kept. With 24 hours, a file changed 30
                    // hours ago is older than the cutoff and is deleted, while one changed 2 hours
                    // ago stays.
                    if (lastModifiedTime.isAfter(expiredTime)) return;
                    path.toFile().delete();

                } catch (IOException e) {
                    // Errors are collected so that one unreadable file does not stop the others.
                    // Only the first error is rethrown, once the whole listing is done.
                    ioExceptions.add(e);
                }
            });

            if (!ioExceptions.isEmpty())
                throw ioExceptions.get(0);
        }
    }

    public Writer createWriter(DataSetChannel channel) throws IOException {
        RowSerializer serializer = new RowSerializer(channel.getRowMeta());
        AsynchronousWriter writer = ioManager.createAsyncWriter();
        // The Writer constructor writes the header placeholders through this view at once.
        ChannelWriterOutputView outputView = new ChannelWriterOutputView(writer, writeBufSize, channel.getPath());
        return new Writer(channel, serializer, outputView, batchCount);
    }

    public Reader createReader(DataSetChannel channel) throws IOException {
        RowSerializer serializer = new RowSerializer(channel.getRowMeta());
        AsynchronousReader reader = ioManager.createAsyncReader();
        ChannelReaderInputView inputView = new ChannelReaderInputView(reader, readBufSize, channel.getPath());
        try {
            return new Reader(channel, serializer, inputView);
        } catch (IOException e) {
            // The Reader constructor reads the header and index. If that fails, no Reader exists
            // to close the view, so it is closed here before the error is passed on.
            inputView.close();
            throw e;
        }
    }

    /**
     * Reads one dataset file. Its index and block size come from the file, not from the manager,
     * so a file written with another batchCount still reads correctly. Every iterator it creates
     * seeks the same input view, so a new iterator moves the position that an earlier one reads
     * from.
     */
    public static class Reader implements AutoCloseable {
        private final DataSetChannel channel;
        private final RowMeta rowMeta;
        private final RowSerializer serializer;
        private final ChannelReaderInputView input;
        private int batchCount;
        private List<Long> index;
        private long totalCount;

        public Reader(DataSetChannel channel, RowSerializer serializer, ChannelReaderInputView input) throws IOException {
            this.channel = channel;
            this.rowMeta = channel.getRowMeta();
            this.serializer = serializer;
            this.input = input;
            init();
        }

        /**
         * Reads the 28-byte header (4 + 8 + 8 + 8), then loads the index, and leaves the input at
         * byte 28, where the rows begin.
         */
        private void init() throws IOException {
            int magicCode = input.readInt();
            if (magicCode != MAGIC_CODE)
                throw new IOException("The file has been damaged, magic code: 0x" + Integer.toHexString(magicCode) + ", path: " + channel.getPath());

            this.totalCount = input.readLong();
            //跳过 rowMeta 起始位置
            input.readLong();
            long indexOffset = input.readLong();

            //读取索引
            input.seek(indexOffset);
            // The index layout is the block size, then the entry count, then one long offset per
            // entry, in the order Writer.close writes them.
            this.batchCount = input.readInt();
            int indexCount = input.readInt();
            this.index = new ArrayList<>(indexCount);
            for (int i = 0; i < indexCount; i++) {
                index.add(input.readLong());
            }

            //定位数据起始位置
            input.seek(28);
        }

        /**
         * 顺序读
         *
         * @param limit  本次读取的批次的行数量
         * @param offset 本次读取的起始位置
         * @return 本次读取的迭代器
         */
        public Iterator<Object[]> createReaderIterator(final int limit, final int offset) throws IOException {
            return new ReaderIterator(this, limit, offset);
        }

        /**
         * 直读，按指定起始位置读取一个batch的行数据到内存
         *
         * @param limit  本次读取的批次的行数量
         * @param offset 本次读取的起始位置
         * @return 本次读取到内存的所有行数据
         */
        public List<Object[]> read(final int limit, final int offset) throws IOException {
            // Fewer than limit rows come back near the end of the data, and none when offset is at
            // or past the total, because the iterator clamps limit.
            Iterator<Object[]> iterator = createReaderIterator(limit, offset);
            List<Object[]> rows = new ArrayList<>(limit);
            while (iterator.hasNext()) {
                rows.add(iterator.next());
            }
            return rows;
        }

        @Override
        public void close() throws IOException {
            this.input.close();
        }
    }

    public static class ReaderIterator implements Iterator<Object[]> {
        private final Reader reader;
        private int limit;
        private int offset;
        private int cur = 0;

        public ReaderIterator(Reader reader, int limit, int offset) throws IOException {
            this.reader = reader;
            this.limit = limit;
            this.offset = offset;

            // Clamps limit to the rows that exist. With 100 rows, offset 90 and limit 20 give 10.
            // Offset 120 sets 0 here, the next check then gives 100 - 120 = -20, and the last
            // check turns that back into 0.
            if (reader.totalCount == 0 || offset >= reader.totalCount)
                this.limit = 0;

            if ((offset + limit) > reader.totalCount)
                this.limit = (int) (reader.totalCount - offset);

            if (this.limit < 0)
                this.limit = 0;

            //没有可读的行时无需定位
            if (this.limit > 0)
                begin();
        }

        private void begin() throws IOException {
            // With 5000 rows per block and offset 12345, entry 2 is the position after row 10000,
            // so the view seeks there and 2345 rows are read and dropped.
            int idx = offset / reader.batchCount;
            int skip = offset % reader.batchCount;
            long position = reader.index.get(idx);
            reader.input.seek(position);
            for (int i = 0; i < skip; i++)
                reader.serializer.deserialize(reader.input);
        }

        @Override
        public boolean hasNext() {
            return cur < limit;
        }

        @Override
        public Object[] next() {
            if (hasNext()) {
                cur++;
                // The IOException is rethrown unchecked because Iterator.next cannot declare it,
                // and cur has already moved past this row.
                try {
                    return this.reader.serializer.deserialize(this.reader.input);
                } catch (IOException e) {
                    throw Exceptions.of(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getMessage());
                }
            }
            // Reached once limit rows have been returned.
            throw new NoSuchElementException();
        }
    }

    public static class Writer implements AutoCloseable {
        private final RowMeta rowMeta;
        private final RowSerializer serializer;
        private final ChannelWriterOutputView output;
        private final int batchCount;
        private final List<Long> index;
        private long totalCount;

        public Writer(DataSetChannel channel, RowSerializer serializer, ChannelWriterOutputView output, int batchCount) throws IOException {
            this.rowMeta = channel.getRowMeta();
            this.serializer = serializer;
            this.output = output;
            this.batchCount = batchCount;
            this.index = new ArrayList<>(10000);
            begin();
        }

        /**
         * 1. MagicCode 4 byte
         * 2. 总记录数 8 byte
         * 3. rowMeta start 8 byte
         * 4. index start (rowMeta end) 8 byte
         */
        private void begin() throws IOException {
            // These are zero placeholders for the magic code, count, RowMeta start and index
            // start, which close later seeks back and fills.
            output.writeInt(0);
            output.writeLong(0);
            output.writeLong(0);
            output.writeLong(0);
            // Entry 0 is the first row's position, right after the 28-byte header.
            index.add(28L);
        }

        public void write(Object[] data) throws IOException {
            serializer.serialize(data, output);
            totalCount++;
            // After every batchCount rows, the position of the next row is recorded, so with 5000
            // per block, rows 5001, 10001 and so on each start a block. When the total is an exact
            // multiple, the last entry is the RowMeta start and is never sought, because the
            // iterator clamps to the row count.
            if (totalCount % batchCount == 0)
                index.add(output.getPosition());
        }

        @Override
        public void close() throws IOException {

            try {

                // The rows end here, so this position is also where the RowMeta bytes begin.
                long rowMetaOffset = output.getPosition();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
                ObjectOutputStream outputStream = new ObjectOutputStream(bytes);
                outputStream.writeObject(this.rowMeta);
                outputStream.flush();
                outputStream.close();
                output.write(bytes.toByteArray());
                bytes.close();

                // The index starts right after the RowMeta bytes, and getChannel uses this
                // position as the end of the RowMeta range.
                long indexOffset = output.getPosition();
                output.writeInt(this.batchCount);
                output.writeInt(index.size());
                for (Long i : index) {
                    output.writeLong(i);
                }

                // Offset 4 skips the magic code, and the three longs fill bytes 4 to 27.
                output.seek(4);

                output.writeLong(this.totalCount);
                output.writeLong(rowMetaOffset);
                output.writeLong(indexOffset);

                output.seek(0);
                output.writeInt(MAGIC_CODE);

            } finally {
                // The output view is closed on every path, even when serializing the RowMeta
                // fails.
                output.close();
            }
        }
    }

}
