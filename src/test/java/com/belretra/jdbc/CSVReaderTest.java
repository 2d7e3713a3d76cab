/*
 * Reads a semicolon-separated file with a header row and checks how its values come back: quoted
 * values, doubled quotes, line breaks inside quotes and a row that is short of fields.
 */
package com.belretra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVReaderTest
{
    @Test
    void readsHeaderAndQuotedValues(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("materials.csv");
        // Row one's quoted note holds a separator and doubled quotes. Row two's first value holds
        // a line break, and the row has only two of the three fields.
        Files.writeString(file, "item;depth;note\nA1;0,5;\"a;b \"\"c\"\"\"\n\"B\n2\";1\n");
        CSVReader reader = new CSVReader(file.toString(), ';', '"', false, false);
        assertArrayEquals(new String[] { "item", "depth", "note" }, reader.columnNames);
        assertTrue(reader.next());
        assertEquals("A1", reader.getValue(0));
        assertEquals("0,5", reader.getValue(1));
        assertEquals("a;b \"c\"", reader.getValue(2));
        assertTrue(reader.next());
        assertEquals("B\n2", reader.getValue(0));
        // A field missing from a short row is read as an empty string.
        assertEquals("", reader.getValue(2));
        assertFalse(reader.next());
        reader.close();
    }
}
