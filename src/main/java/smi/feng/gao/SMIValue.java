/*
 * Holds one typed value as a base type, a length and eight raw bytes, filled from a native handle,
 * from a packed byte array, or left empty. The nested uvalue keeps the eight bytes and
 * reinterprets them in whichever numeric form the caller asks for, so the caller picks the
 * accessor that fits Basetype.
 */
package smi.feng.gao;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMIValue {
    private long peer;

    public SMIValue(long peer) {
        this.peer = peer;
        // Reads the three fields from the handle once; a base type code outside 0 to 12 makes
        // getBasetype throw.
        m_basetype = getBasetype();
        m_len = getLen();
        m_value = getValue();
    }

    public SMIValue() {
        peer = 0;
        m_basetype = SMITypes.SmiBasetype.SMI_BASETYPE_UNKNOWN;
        m_len = 0;
        m_value = new uvalue();
    }

    /**
     * The array needs at least 16 bytes, since arraycopy reads offsets 8 to 15 and throws
     * otherwise. Both header ints are read in ByteBuffer's default big-endian order, while uvalue
     * reads the value bytes little-endian.
     */
    public SMIValue(byte[] value) {
        peer = 0;
        if (value == null) {
            m_basetype = SMITypes.SmiBasetype.SMI_BASETYPE_UNKNOWN;
            m_len = 0;
            m_value = new uvalue();
            return;
        }

        // layout: basetype at offset 0, length at offset 4, value bytes at offset 8
        ByteBuffer buffer = ByteBuffer.wrap(value);

        int basetype = buffer.getInt();
        // A code outside 0 to 12, such as 13 or -1, falls back to SMI_BASETYPE_UNKNOWN instead of
        // throwing.
        if (basetype >= 0 && SMITypes.SmiBasetype.values().length > basetype) {
            m_basetype = SMITypes.SmiBasetype.values()[basetype];
        } else {
            m_basetype = SMITypes.SmiBasetype.SMI_BASETYPE_UNKNOWN;
        }

        m_len = buffer.getInt(4);
        byte[] valueBytes = {0,0,0,0,0,0,0,0};
        System.arraycopy(value, 8, valueBytes, 0, 8);
        m_value = new uvalue(valueBytes);
    }

    @Override
    protected void finalize() {
        destroy();
    }

    /**
     * Only sets peer to 0 so getRef returns 0; the cached fields are kept.
     */
    public synchronized void destroy() {
        if (peer != 0) {
            peer = 0;
        }
    }

    private SMITypes.SmiBasetype m_basetype;
    private int m_len;
    private uvalue m_value;

    private SMITypes.SmiBasetype getBasetype() {
        return SMITypes.SmiBasetype.values()[valueBasetype(peer)];
    }

    public SMITypes.SmiBasetype Basetype() {
        return m_basetype;
    }

    private int getLen() {
        return valueLen(peer);
    }

    public int Len() {
        return m_len;
    }

    private uvalue getValue() {
        byte[] data = valueValue(peer);
        return new uvalue(data);
    }

    public uvalue Value() {
        return m_value;
    }

    public long getRef() {
        return peer;
    }

    private native int valueBasetype(long peer);
    private native int valueLen(long peer);
    private native byte[] valueValue(long peer);

    /**
     * Inner, not static, so each instance belongs to an enclosing SMIValue. The buffer starts as
     * eight zero bytes and a null array leaves it so; a non-null array shorter than eight bytes
     * makes arraycopy throw.
     */
    public class uvalue {
        byte[] buffer = {0,0,0,0,0,0,0,0};

        public uvalue() {

        }

        public uvalue(byte[] data) {
            if (data == null) {
                return;
            }

            System.arraycopy(data, 0, buffer, 0, 8);
        }

        /**
         * Gives the same signed long as integer64, so an unsigned value above Long.MAX_VALUE comes
         * back negative.
         */
        public long unsigned64() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getLong();
        }

        public long integer64() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getLong();
        }

        public long unsigned32() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            // The mask widens the first four bytes without sign: FF FF FF FF gives getInt -1,
            // which becomes 4294967295.
            return wrapped.getInt() & 0xFFFFFFFFL;
        }

        public int integer32() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getInt();
        }

        public float float32() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getFloat();
        }

        public double float64() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getDouble();
        }

        /**
         * Reads the same eight bytes as float64, as a double.
         */
        public double float128() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getDouble();
        }

        public int oid() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getInt();
        }

        public int ptr() {
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            return wrapped.getInt();
        }
    }
}
