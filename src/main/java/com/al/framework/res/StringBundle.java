/*
 * Reads the whole resource into memory, decodes it as UTF-8 and splits it into lines that become
 * Hashtable entries; get returns null for a missing key, and repeated loads add to the same table
 * until unload.
 */
package com.al.framework.res;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Texts read from a resource of KEY=value lines, "/lang" followed by the bundle name and ".txt".
 */
public class StringBundle
{
    private Hashtable entries = new Hashtable();

    public void load(String bundle) throws IOException
    {
        // A bundle name "X" opens "/langX.txt"; nothing is put between the prefix and the name.
        InputStream in = getClass().getResourceAsStream("/lang" + bundle + ".txt");

        if (in == null)
        {
            throw new IOException("no bundle " + bundle);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;

        while ((b = in.read()) != -1)
        {
            out.write(b);
        }
        in.close();

        String text = new String(out.toByteArray(), "UTF-8");
        int start = 0;

        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end;
            // Trimming drops a trailing carriage return, but the parts are not trimmed again: "A =
            // b" gives key "A " and value " b".
            String line = text.substring(start, end).trim();
            int equals = line.indexOf('=');

            // Lines with no '=' or starting with one are skipped; a value may hold further '='
            // signs, and a repeated key replaces the earlier value.
            if (equals > 0)
            {
                entries.put(line.substring(0, equals), line.substring(equals + 1));
            }
            start = end + 1;
        }
    }

    public String get(String key)
    {
        return (String) entries.get(key);
    }

    public void unload()
    {
        entries.clear();
    }
}
