// Stand-in for the host platform's dataflow engine: value types of a field, each writing and reading its non-null values.
package kd.bos.algo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.algo.util.memory.DataInputView;
import kd.bos.algo.util.memory.DataOutputView;

public final class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final DataType IntegerType = new DataType(0, "Integer");
    public static final DataType LongType = new DataType(1, "Long");
    public static final DataType BigDecimalType = new DataType(2, "BigDecimal");
    public static final DataType StringType = new DataType(3, "String");
    public static final DataType TimestampType = new DataType(4, "Timestamp");
    public static final DataType DateType = new DataType(5, "Date");
    public static final DataType BooleanType = new DataType(6, "Boolean");
    public static final DataType NullType = new DataType(7, "Null");
    public static final DataType UnknownType = new DataType(8, "Unknown");

    private static final DataType[] ALL = {IntegerType, LongType, BigDecimalType, StringType, TimestampType,
            DateType, BooleanType, NullType, UnknownType};

    public final int ordinal;

    private final String name;

    private DataType(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    private Object readResolve() {
        return ALL[ordinal];
    }

    /**
     * Writes a non-null value of this type.
     */
    public void write(Object value, DataOutputView out) throws IOException {
        switch (ordinal) {
            case 0:
                out.writeInt(((Number) value).intValue());
                break;
            case 1:
                out.writeLong(((Number) value).longValue());
                break;
            case 2: {
                BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
                out.writeInt(d.scale());
                writeBytes(d.unscaledValue().toByteArray(), out);
                break;
            }
            case 3:
                writeBytes(value.toString().getBytes(StandardCharsets.UTF_8), out);
                break;
            case 4: {
                Timestamp t = toTimestamp(value);
                out.writeLong(t.getTime());
                out.writeInt(t.getNanos());
                break;
            }
            case 5:
                out.writeLong(value instanceof LocalDate ? java.sql.Date.valueOf((LocalDate) value).getTime()
                        : ((java.util.Date) value).getTime());
                break;
            case 6:
                out.write(new byte[]{(byte) (((Boolean) value) ? 1 : 0)});
                break;
            case 7:
                break;
            default: {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                    oos.writeObject(value);
                }
                writeBytes(bytes.toByteArray(), out);
            }
        }
    }

    public Object read(DataInputView in) throws IOException {
        switch (ordinal) {
            case 0:
                return in.readInt();
            case 1:
                return in.readLong();
            case 2: {
                int scale = in.readInt();
                return new BigDecimal(new BigInteger(readBytes(in)), scale);
            }
            case 3:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case 4: {
                Timestamp t = new Timestamp(in.readLong());
                t.setNanos(in.readInt());
                return t;
            }
            case 5:
                return new java.sql.Date(in.readLong());
            case 6: {
                byte[] b = new byte[1];
                in.readFully(b);
                return b[0] != 0;
            }
            case 7:
                return null;
            default:
                try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(readBytes(in)))) {
                    return ois.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
        }
    }

    private static Timestamp toTimestamp(Object value) {
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        return new Timestamp(((java.util.Date) value).getTime());
    }

    private static void writeBytes(byte[] b, DataOutputView out) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputView in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    @Override
    public String toString() {
        return name;
    }
}
