/*
 * Every store is opened, changed and closed within one call, so no handle is kept between calls.
 * Record store failures are printed and swallowed, and callers get no error back.
 */
package com.al.framework.util;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The recording journal on RMS. A named record is a record store of that name holding one record.
 * Log lines wait in memory, at most max of them, until flush adds them to the store "log".
 */
public class RecordLog
{
    private Vector lines = new Vector();

    public void save(String name, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);

            // A store that already holds a record gets record 1 overwritten; a new store gets its
            // first record added.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void remove(String name)
    {
        try
        {
            // Deletes the whole store; a name with no store only prints the exception.
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    // kind 1 is information, -1 a record name, 0 an event
    public void log(String line, boolean on, int max, int kind)
    {
        if (on)
        {
            // Each line is prefixed by its kind: kind -1 with "DartBree" stores "-1:DartBree".
            lines.addElement(kind + ":" + line);

            // The oldest lines go first: with max 2, a third line drops the first, and max 0 keeps
            // nothing.
            while (lines.size() > max)
            {
                lines.removeElementAt(0);
            }
        }
    }

    public void flush()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("log", true);

            for (int i = 0; i < lines.size(); i++)
            {
                byte[] line = ((String) lines.elementAt(i)).getBytes();
                // Every flush appends to "log", so records from earlier flushes remain.
                store.addRecord(line, 0, line.length);
            }
            lines.removeAllElements();
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void close()
    {
        // Skips opening the store when no lines are waiting.
        if (!lines.isEmpty())
        {
            flush();
        }
    }
}
