/*
 * Checked exception carrying a message for plugin loading and configuration failures.
 */
package com.rallanix.kin.mcs.plugin;

public class McsPluginException extends Exception
{

    public McsPluginException(String string)
    {
        super(string);
    }

}
