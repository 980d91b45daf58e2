/*
 * Checks the order and lookup rules of the platform dictionary. Each test builds the same
 * three-entry fixture afresh, then reads it back by keys, values and a key iterator, edits it
 * through that iterator, or queries it with defaults.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The C#-style dictionary: insertion order, keys()/keyIterator, getOrDefault. */
public class DictionaryKeyValueTest {

    /**
     * Keys go in out of name order and one value is null, so the tests can tell insertion order
     * from sorted order and a stored null from a missing key.
     */
    private static DictionaryKeyValue<String, Integer> threeLevels() {
        DictionaryKeyValue<String, Integer> d = new DictionaryKeyValue<>();
        d.put("level3", 3);
        d.put("level1", 1);
        d.put("level2", null);
        return d;
    }

    @Test
    public void keysAndValuesComeInInsertionOrder() {
        DictionaryKeyValue<String, Integer> d = threeLevels();
        d.put("level3", 30);                                  // replacing keeps the place
        assertArrayEquals(new Object[] {"level3", "level1", "level2"}, d.keys());
        assertArrayEquals(new Object[] {30, 1, null}, d.getAllValues());
        Iterator<String> keys = d.keyIterator();
        assertEquals("level3", keys.next());
        assertEquals("level1", keys.next());
    }

    @Test
    public void keyIteratorRemoveDropsTheEntry() {
        DictionaryKeyValue<String, Integer> d = threeLevels();
        Iterator<String> keys = d.keyIterator();
        // moveNext advances before each current() read, so the loop visits all three keys and
        // removes only the matching one. Once it has run out, current() answers null.
        while (keys.moveNext()) {
            if (keys.current().equals("level1")) {
                keys.remove();
            }
        }
        assertFalse(d.containsKey("level1"));
        assertEquals(2, d.count());
        assertNull(keys.current());
    }

    @Test
    public void getOrDefaultAnswersTheDefaultOnlyForAMissingKey() {
        DictionaryKeyValue<String, Integer> d = threeLevels();
        assertEquals(Integer.valueOf(1), d.getOrDefault("level1", 9));
        assertNull(d.getOrDefault("level2", 9));               // stored null is a value
        assertEquals(Integer.valueOf(9), d.getOrDefault("level4", 9));
        assertEquals(Integer.valueOf(9), d.get("level4", 9));
    }
}
