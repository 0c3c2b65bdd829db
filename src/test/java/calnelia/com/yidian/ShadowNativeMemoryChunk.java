/*
 * Stands in for Fresco's native memory calls. Each allocation gets a byte array, kept in a sorted
 * map under a made-up start address, and every read, write and copy turns an address into that
 * array plus an offset. All methods lock on the class, so the map and the address counter change
 * under one lock across threads. nativeMemcpy re-enters the other methods under that same lock.
 */
package calnelia.com.yidian;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Fresco's native memory, whose library the Robolectric host doesn't give: the chunks
 * a downloaded image is written into are held as Java arrays, at made-up addresses that keep their offsets.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long nextAddress = 1 << 20;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = nextAddress;
        // Addresses only grow, and a 16-byte gap follows each chunk, so an address inside one
        // chunk never reaches the next chunk's start. For example, 100 bytes at 1048576 puts the
        // next chunk at 1048692.
        nextAddress += size + 16;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        // floorEntry finds the chunk with the greatest start not above the address. For example,
        // address 1048586 lands in the chunk at 1048576, at offset 10.
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long dest, long src, int count) {
        byte[] bytes = new byte[count];
        // The bytes go through a temporary array, so the source and destination can each be looked
        // up in their own chunk.
        nativeCopyToByteArray(src, bytes, 0, count);
        nativeCopyFromByteArray(dest, bytes, 0, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
