/*
 * Creates one RecordLog along with the controller and hands that same instance to every caller.
 */
package com.al.framework;

import com.al.framework.util.RecordLog;

/**
 * What the controller offers its screens.
 */
public class Services
{
    private RecordLog recordLog = new RecordLog();

    public RecordLog getRecordLog()
    {
        return recordLog;
    }
}
