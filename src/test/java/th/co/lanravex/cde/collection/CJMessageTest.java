/*
 * Tests CJMessage in both directions: reading typed values out of JSON by a dotted key path, and
 * writing added data back as JSON. The nested Item class gives fields of several types, including
 * an array and a self reference. That checks which types decode and how a cycle is encoded.
 */
package th.co.lanravex.cde.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CJMessageTest {

    public static class Item {

        String code;
        int qty;
        Date due;
        List<String> tags;
        BigDecimal price;
        String[] names;
        Item parent;
    }

    @Test
    public void readsByDottedNameAndWritesJson() {
        // qty arrives as the string "3" in item and as numbers in lines, so both forms must decode
        // to int.
        CJMessage msg = new CJMessage("{\"order\":{\"item\":{\"code\":\"A1\",\"qty\":\"3\",\"due\":1700000000000},"
                + "\"lines\":[{\"code\":\"B\",\"qty\":1},{\"code\":\"C\",\"qty\":2}]}}");
        Item item = (Item) msg.getValue(Item.class, "order.item");
        assertEquals("A1", item.code);
        assertEquals(3, item.qty);
        assertEquals(new Date(1700000000000L), item.due);
        // A path that ends at a JSON array gives a List of the requested class.
        List<Item> lines = (List<Item>) msg.getValue(Item.class, "order.lines");
        assertEquals(2, lines.size());
        assertEquals("C", lines.get(1).code);
        assertEquals(2, lines.get(1).qty);

        Item out = new Item();
        out.code = "X";
        out.due = new Date(2000);
        out.tags = Arrays.asList("a", "b");
        CJMessage reply = new CJMessage();
        reply.addData("item", out);
        // Null fields are left out, the unset int qty is written as 0, and a Date is written as
        // its millisecond value.
        assertEquals("{\"code\":\"X\",\"qty\":0,\"due\":2000,\"tags\":[\"a\",\"b\"]}", reply.toJSON("item"));
        reply.addData("count", 1);
        assertEquals(2, reply.getDataSize());
        // Once there is a second entry, toJSON writes all entries in insertion order instead of
        // only the named one.
        assertEquals("{\"item\":{\"code\":\"X\",\"qty\":0,\"due\":2000,\"tags\":[\"a\",\"b\"]},\"count\":1}", reply.toJSON("item"));
    }

    @Test
    public void decodesWhatMapsAndSkipsTheRest() {
        CJMessage msg = new CJMessage("{\"names\":[\"x\"],\"code\":\"A\",\"due\":1000,\"price\":1.5}");
        // An empty path decodes the whole top-level object. The String[] field stays null, while
        // 1.5 becomes a BigDecimal.
        Item item = (Item) msg.getValue(Item.class, "");
        assertEquals("A", item.code);
        assertEquals(new Date(1000), item.due);
        assertEquals(new BigDecimal("1.5"), item.price);
        assertNull(item.names);
    }

    @Test
    public void encodesAReferenceBackToAnOuterObjectByLeavingItOut() {
        Item parent = new Item();
        parent.code = "P";
        Item child = new Item();
        child.code = "C";
        child.parent = parent;
        parent.parent = child;
        CJMessage msg = new CJMessage();
        msg.addData("item", parent);
        // parent and child point at each other; the inner reference back to the object being
        // written is omitted, which ends the cycle.
        assertEquals("{\"code\":\"P\",\"qty\":0,\"parent\":{\"code\":\"C\",\"qty\":0}}", msg.toJSON("item"));
    }

    @Test
    public void invalidJsonKeepsOldContent() {
        CJMessage msg = new CJMessage("{\"a\":\"1\"}");
        // parse returns false on bad input and keeps the earlier content; a missing key reads as
        // null.
        assertFalse(msg.parse("{not json"));
        assertEquals("1", msg.getValue(String.class, "a"));
        assertEquals(null, msg.getValue(String.class, "missing"));
    }
}
