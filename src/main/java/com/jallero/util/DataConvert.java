/*
 * Converts shorts, ints and longs to and from their big-endian bytes through ByteBuffer, whose
 * default order is big-endian; every method is independent and keeps no state.
 */
package com.jallero.util;

import java.nio.ByteBuffer;

/**
 * Fixed-width number and byte-array conversions for the push protocol ({@link com.jallero.core.PushSocket}).
 *
 * <p>All conversions are big-endian (most significant byte first, network order): short = 2 bytes,
 * int = 4 bytes, long = 8 bytes. The two directions of the protocol differ:
 * <ul>
 * <li>the subscribe request the client writes goes out as these methods produce it, so big-endian;</li>
 * <li>the header fields of a frame the server sends arrive little-endian: PushSocket reverses each
 * field ({@code arrayReserve}) before handing it to the {@code bytesTo*} methods here.</li>
 * </ul>
 * The {@code bytesTo*} methods read the first 2, 4 or 8 bytes of the array they get. Only the
 * members PushSocket calls are here.
 */
public final class DataConvert {

    private DataConvert() {
    }

    /** 2 bytes, big-endian. */
    public static byte[] shortToBytes(short n) {
        // Example: 0x0102 becomes {0x01, 0x02}.
        return ByteBuffer.allocate(2).putShort(n).array();
    }

    /** Reads a big-endian short from b[0..1]. */
    public static short bytesToShort(byte[] b) {
        return ByteBuffer.wrap(b).getShort();
    }

    /** Reads a big-endian int from b[0..3]. */
    public static int bytesToInt(byte[] b) {
        // Example: {0, 0, 1, 0} gives 256; an array shorter than 4 bytes throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(b).getInt();
    }

    /** 8 bytes, big-endian. */
    public static byte[] longToBytes(long n) {
        return ByteBuffer.allocate(8).putLong(n).array();
    }

    /** Reads a big-endian long from b[0..7]. */
    public static long bytesToLong(byte[] b) {
        return ByteBuffer.wrap(b).getLong();
    }
}
