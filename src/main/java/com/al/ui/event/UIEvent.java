/*
 * readBytes and readInt share one cursor, so fields must be read in the order they were written;
 * rewind starts over from the first field.
 */
package com.al.ui.event;

import java.io.ByteArrayOutputStream;

/**
 * An event: a name, a target, and a payload of fields, each ended by a newline. A newline or a
 * backslash inside a field is escaped with a backslash. The fields are read in turn with a cursor.
 */
public class UIEvent
{
    protected String name;

    protected String target;

    protected byte[] data;

    private int cursor = 0;

    public UIEvent(String name, byte[] data, String target)
    {
        this.name = name;
        // A null payload becomes an empty array, so readBytes then returns null at once.
        this.data = data == null ? new byte[0] : data;
        this.target = target;
    }

    public String getName()
    {
        return name;
    }

    public String getTarget()
    {
        return target;
    }

    public byte[] getData()
    {
        return data;
    }

    // Reads the next field and moves the cursor past it; null when no field is left
    public byte[] readBytes()
    {
        if (cursor >= data.length)
        {
            return null;
        }

        ByteArrayOutputStream field = new ByteArrayOutputStream();

        while (cursor < data.length && data[cursor] != '\n')
        {
            // A backslash followed by n yields a newline, and followed by any other byte yields
            // that byte; a backslash as the final byte is kept as is.
            if (data[cursor] == '\\' && cursor + 1 < data.length)
            {
                cursor++;
                field.write(data[cursor] == 'n' ? '\n' : data[cursor]);
            }
            else
            {
                field.write(data[cursor]);
            }
            cursor++;
        }
        // Steps past the newline, so the bytes 1, 2, newline, a, backslash, n, b, newline read as
        // readInt 12 and then a, newline, b; a last field with no newline leaves the cursor past
        // the end, and the next call returns null.
        cursor++;

        return field.toByteArray();
    }

    public int readInt()
    {
        // Trims the field before parsing; a non-numeric field throws NumberFormatException.
        return Integer.parseInt(new String(readBytes()).trim());
    }

    public void rewind()
    {
        cursor = 0;
    }
}
