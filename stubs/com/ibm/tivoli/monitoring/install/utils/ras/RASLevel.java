// Stand-in for a trace library that can't be had: the trace levels the project's code names.
package com.ibm.tivoli.monitoring.install.utils.ras;

/**
 * Detail levels of a trace record.
 */
public enum RASLevel
{
    DEBUG_MIN, DEBUG_MID
}
