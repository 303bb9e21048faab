/*
 * Checks Serializer's text encoding, which writes each byte as two letters from a to p, and its
 * round trip for a basket map and a date. It also covers how null, empty, cut-off or unwritable
 * input turns into "" or null instead of an exception. It runs as plain JUnit, without the app
 * test base.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

import app.net.api.Serializer;

/** The letter encoding the basket and the delivery time are stored in. */
public class SerializerTest {

    @Test
    public void eachNibbleIsALetterFromAToP() {
        // The high nibble comes first, with a for 0: 0x3C gives d (3) and m (12), -1 is 0xFF and
        // gives "pp", and 0 gives "aa".
        assertEquals("dmppaa", Serializer.bytesToHex(new byte[] {0x3C, -1, 0}));
        assertArrayEquals(new byte[] {0x3C, -1, 0}, Serializer.hexToBytes("dmppaa"));

        // All 256 byte values give 512 letters. Every one must lie in a to p and decode back
        // unchanged.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        String letters = Serializer.bytesToHex(all);
        assertTrue(letters.matches("[a-p]{512}"));
        assertArrayEquals(all, Serializer.hexToBytes(letters));
    }

    @Test
    public void basketAndDateComeBackAsStored() {
        HashMap<String, Integer> basket = new HashMap<>();
        basket.put("1+101", 2);
        basket.put("2+7", 1);
        Date time = new Date(1709650020123L);

        // The round trip must return values equal to the originals, whether a map or a date.
        assertEquals(basket, Serializer.deserialize(Serializer.serialize(basket)));
        assertEquals(time, Serializer.deserialize(Serializer.serialize(time)));
    }

    @Test
    public void nothingOrUnreadableGivesNothing() {
        // Null writes as "", yet an unwritable value gives null. Reading null or "" gives null.
        assertEquals("", Serializer.serialize(null));
        assertNull(Serializer.deserialize(null));
        assertNull(Serializer.deserialize(""));

        String stored = Serializer.serialize(new Date());
        // Dropping the first letter leaves an odd length, and dropping the last two cuts off a
        // byte. Both must read as null, not throw.
        assertNull(Serializer.deserialize(stored.substring(1)));
        assertNull(Serializer.deserialize(stored.substring(0, stored.length() - 2)));

        HashMap<String, Object> unwritable = new HashMap<>();
        unwritable.put("1", new Object());
        // A map holding a plain Object cannot be written, so serialize returns null.
        assertNull(Serializer.serialize(unwritable));
    }
}
