/*
 * Adds an int type to UIEvent, with the byte format that pack writes and the inherited readBytes
 * reads back.
 */
package com.al.framework.util;

import com.al.ui.event.UIEvent;

import java.io.ByteArrayOutputStream;

/**
 * The framework's event. toBytes writes a whole message (type, name, target, data) as packed
 * fields, so that a message can be a field of another one and can travel over HTTP.
 */
public class Message extends UIEvent
{
    private int type;

    public Message(int type, String name, byte[] data, String target)
    {
        super(name, data, target);
        this.type = type;
    }

    public static Message create(String name)
    {
        // Named events made here always carry type 1, no data and no target.
        return new Message(1, name, null, null);
    }

    // Joins the fields into one payload, each escaped and ended by a newline
    public static byte[] pack(byte[][] fields)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0; i < fields.length; i++)
        {
            for (int j = 0; j < fields[i].length; j++)
            {
                // A backslash becomes two backslashes and a newline becomes a backslash and n, so
                // the bytes a and newline pack to a, backslash, n, newline.
                if (fields[i][j] == '\\' || fields[i][j] == '\n')
                {
                    out.write('\\');
                }
                out.write(fields[i][j] == '\n' ? 'n' : fields[i][j]);
            }
            out.write('\n');
        }

        return out.toByteArray();
    }

    public byte[] toBytes()
    {
        // The type goes as decimal text and a null target as an empty field; data is never null,
        // as UIEvent replaces null with an empty array.
        return pack(new byte[][] {String.valueOf(type).getBytes(), name.getBytes(),
                (target == null ? "" : target).getBytes(), data});
    }

    // The reverse of toBytes
    public static Message fromBytes(byte[] bytes)
    {
        // A throwaway Message lends its cursor to read the four fields in order; an empty target
        // reads back as null, so empty and null targets come back the same.
        Message packed = new Message(0, null, bytes, null);
        int type = packed.readInt();
        String name = new String(packed.readBytes());
        String target = new String(packed.readBytes());

        return new Message(type, name, packed.readBytes(), target.length() == 0 ? null : target);
    }
}
