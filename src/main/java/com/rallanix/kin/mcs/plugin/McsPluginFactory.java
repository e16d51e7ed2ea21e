/*
 * Loads a component's configuration plugin from disk. It checks and normalizes the component code,
 * then reads config/<code>_config.ini under the home directory. It builds a class loader over the
 * jars listed under <CODE>_JARS, instantiates the class named under <CODE>_PLUGIN, fills it
 * through setters and calls init. A missing ini file yields null rather than an error. Missing
 * keys, a class of the wrong type, reflection failures and I/O errors become McsPluginException.
 * main performs one such load against the current directory.
 */
package com.rallanix.kin.mcs.plugin;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class McsPluginFactory
{
    public McsPluginFactory()
    {

    }

    public static McsPlugin createPlugin(String candleHome, String compCode, String prodArch,
            Hashtable env, String instance) throws McsPluginException
    {
        Object[] argsObj = { candleHome, compCode, prodArch, instance };
        RAS.entry(RASLevel.DEBUG_MID, argsObj);

        try
        {
            // A null component code throws NullPointerException here, before the length check.
            compCode = compCode.trim();
            // After trimming, only two- or three-character codes are accepted.
            if ((compCode.length() != 2) && (compCode.length() != 3))
            {
                McsPluginException ex =
                        new McsPluginException(new StringBuffer().append(
                                "Invalid component code value: ").append(compCode).toString());
                RAS.exception(ex);
                throw ex;
            }

            // Two-letter codes gain a "k" prefix; for example, "yn" becomes "kyn". The file read
            // is then config/kyn_config.ini, and the keys looked up are KYN_JARS and KYN_PLUGIN.
            if (compCode.length() == 2)
            {
                compCode = new StringBuffer().append("k").append(compCode).toString();
            }

            File iniFile = new File(candleHome, new StringBuffer().append("config/").append(
                    compCode).append("_config.ini").toString());
            // No ini file means the component has no plugin, so callers must handle a null result.
            if (!iniFile.exists())
            {
                RAS.exit(RASLevel.DEBUG_MID, "", "ini file not found, not plugin is configured for the component");
                return null;
            }
            Properties iniSettings = new Properties();
            // try-with-resources closes the stream even when load fails. The IOException then
            // reaches the outer catch.
            try (FileInputStream iniStream = new FileInputStream(iniFile))
            {
                iniSettings.load(iniStream);
            }

            String jars =
                    iniSettings.getProperty(new StringBuffer().append(compCode.toUpperCase())
                            .append("_JARS").toString());
            if (jars == null)
            {
                McsPluginException ex =
                        new McsPluginException(new StringBuffer().append(compCode.toUpperCase())
                                .append("_JARS key not found for ini file: ").append(iniFile)
                                .toString());
                RAS.exception(ex);
                throw ex;
            }

            ArrayList jarList = new ArrayList();
            // Entries are comma-separated and resolved against the home directory. Tokens are not
            // trimmed, so spaces around commas stay in the file names.
            StringTokenizer st = new StringTokenizer(jars, ",");
            while (st.hasMoreTokens())
            {
                jarList.add(new File(candleHome, st.nextToken()).toURL());
            }
            // With the default parent loader, classes on the application class path are found
            // before those in the listed jars.
            URLClassLoader loader =
                    URLClassLoader.newInstance((URL[]) jarList.toArray(new URL[] {}));
            String plugin =
                    iniSettings.getProperty(new StringBuffer().append(compCode.toUpperCase())
                            .append("_PLUGIN").toString());
            if (plugin == null)
            {
                McsPluginException ex =
                        new McsPluginException(new StringBuffer().append(compCode.toUpperCase())
                                .append("_PLUGIN key not found for ini file: ").append(
                                        iniFile).toString());
                RAS.exception(ex);
                throw ex;
            }

            try
            {
                // The named class needs an accessible no-argument constructor. The following check
                // rejects objects that do not extend McsPlugin.
                Object pluginObject = loader.loadClass(plugin).newInstance();
                if (!(pluginObject instanceof McsPlugin))
                {
                    throw new McsPluginException(new StringBuffer().append(
                            "MCS plugin incompatible type: ").append(
                            pluginObject.getClass().getName()).toString());
                }
                McsPlugin plgObj = (McsPlugin) pluginObject;
                // Every field is set before init so that init can use getIniSetting, getProdHome
                // and the environment.
                plgObj.setPluginClassLoader(loader);
                plgObj.setCandleHome(candleHome);
                plgObj.setProdArch(prodArch);
                plgObj.setCompCode(compCode);
                plgObj.setEnv(env);
                plgObj.setIniSettings(iniSettings);
                plgObj.setInstance(instance);
                // An McsPluginException from init propagates to the caller unchanged.
                plgObj.init();
                return plgObj;
            }
            catch (ClassNotFoundException e)
            {
                RAS.exception(e);
                throw new McsPluginException(new StringBuffer().append(
                        "MCS plugin class not found: ").append(plugin).toString());
            }
            catch (InstantiationException e)
            {
                RAS.exception(e);
                throw new McsPluginException(new StringBuffer().append(
                        "MCS plugin instantiate error: ").append(e.getMessage()).toString());
            }
            catch (IllegalAccessException e)
            {
                RAS.exception(e);
                throw new McsPluginException(new StringBuffer().append(
                        "MCS plugin access error: ").append(e.getMessage()).toString());
            }
        }
        catch (FileNotFoundException ex)
        {
            RAS.exception(ex);
            throw new McsPluginException(new StringBuffer().append("MCS plugin load error: ")
                    .append(ex.getMessage()).toString());
        }
        catch (IOException ex)
        {
            RAS.exception(ex);
            throw new McsPluginException(new StringBuffer().append("MCS plugin load error: ")
                    .append(ex.getMessage()).toString());
        }
    }

    public static void main(String[] args) throws Exception
    {
        RAS.entry(RASLevel.DEBUG_MIN, args);
        // Loads the "yn" component (looked up as kyn) for platform hp11 from the current
        // directory. The null environment becomes an empty table.
        createPlugin(new File(".").getAbsolutePath(), "yn", "hp11", null, null);
        RAS.exit(RASLevel.DEBUG_MIN);
    }
}
