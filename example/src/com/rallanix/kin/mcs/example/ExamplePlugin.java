package com.rallanix.kin.mcs.example;

import com.rallanix.kin.mcs.plugin.McsPlugin;
import com.rallanix.kin.mcs.plugin.McsPluginException;

import java.awt.Frame;

/**
 * Example plugin for component kyn: init prints what the factory filled in.
 */
public class ExamplePlugin extends McsPlugin
{
    /**
     * Prints the component code, arch, product home and the KYN_PORT setting.
     */
    public void init() throws McsPluginException
    {
        System.out.println("code: " + getCompCode());
        System.out.println("arch: " + getProdArch());
        System.out.println("home: " + getProdHome());
        System.out.println("port: " + getIniSetting("PORT", true));
    }

    public void guiConfig(Frame parentComponent) throws McsPluginException
    {
    }

    public void ttyConfig() throws McsPluginException
    {
    }

    public void silentConfig(String response_file) throws McsPluginException
    {
    }

    public boolean isGuiConfigCanceled()
    {
        return false;
    }
}
