/*
 * Abstract base for a component's configuration plugin. A loader fills in the home directory,
 * platform code, component code, environment table, ini properties, instance and class loader
 * through setters before calling init. Subclasses supply the GUI, terminal and silent
 * configuration steps. getIniSetting and getProdHome read fields set by those setters, so they
 * must not be called before the setters have run.
 */
package com.rallanix.kin.mcs.plugin;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.Frame;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

public abstract class McsPlugin
{
    private String m_candleHome;
    private String m_platformCode;
    private String m_compCode;
    private String m_instance;
    private ClassLoader m_loader;
    private Properties m_iniSettings;
    private Hashtable m_env = new Hashtable();

    protected McsPlugin()
    {
        super();
    }

    /**
     * Package-private, so only code in this package can hand the plugin the loader its classes
     * came from.
     */
    void setPluginClassLoader(ClassLoader loader)
    {
        m_loader = loader;
    }

    /**
     * Does nothing by default; the loader calls it once all setters have run, so an override can
     * already read settings and paths.
     */
    public void init() throws McsPluginException
    {
    }

    /**
     * Looks up the key prefixed with the upper-cased component code and an underscore. For
     * example, code "kyn" and key "PORT" read "KYN_PORT". A missing key returns null, or throws
     * when failOnMissing is true. A null component code or properties object throws
     * NullPointerException.
     */
    public String getIniSetting(String key, boolean failOnMissing) throws McsPluginException
    {
        RAS.entry(RASLevel.DEBUG_MID, key, new Boolean(failOnMissing));
        key =
                new StringBuffer().append(m_compCode.toUpperCase()).append("_").append(key)
                        .toString();
        String value = m_iniSettings.getProperty(key);
        if (value == null)
        {
            if (failOnMissing)
            {
                McsPluginException ex =
                        new McsPluginException(new StringBuffer("Can't find property key: ")
                                .append(key).toString());
                RAS.exception(ex);
                throw ex;
            }
            RAS.exit(RASLevel.DEBUG_MID);
            return null;
        }
        RAS.exit(RASLevel.DEBUG_MID, value);
        return value;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Hashtable checkEnv(Hashtable env) throws McsPluginException
    {
        return null;
    }

    public abstract void guiConfig(Frame parentComponent) throws McsPluginException;

    public abstract void ttyConfig() throws McsPluginException;

    public abstract void silentConfig(String response_file) throws McsPluginException;

    public abstract boolean isGuiConfigCanceled();

    public String getProdArch()
    {
        return m_platformCode;
    }

    public String getCandleHome()
    {
        return m_candleHome;
    }

    public String getCompCode()
    {
        return m_compCode;
    }

    public void setProdArch(String arch)
    {
        m_platformCode = arch;
    }

    public void setCandleHome(String home)
    {
        m_candleHome = home;
    }

    public void setCompCode(String code)
    {
        m_compCode = code;
    }

    /**
     * A null argument is replaced by an empty table, so getEnv never returns null.
     */
    public void setEnv(Hashtable env)
    {
        if (env != null)
        {
            m_env = env;
        }
        else
        {
            m_env = new Hashtable();
        }
    }

    public Hashtable getEnv()
    {
        return m_env;
    }

    /**
     * Builds home/platform/component as an absolute path. For example, home "/opt/h", platform
     * "hp11" and code "kyn" give "/opt/h/hp11/kyn".
     */
    public String getProdHome()
    {
        return new File(m_candleHome, new StringBuffer().append(m_platformCode).append(
                File.separatorChar).append(m_compCode).append(File.separatorChar).toString())
                .getAbsolutePath();
    }

    public ClassLoader getPluginClassLoader()
    {
        return m_loader;
    }

    public Properties getIniSettings()
    {
        return m_iniSettings;
    }

    public void setIniSettings(Properties iniSettings)
    {
        m_iniSettings = iniSettings;
    }

    public String getInstance()
    {
        return m_instance;
    }

    public void setInstance(String instance)
    {
        m_instance = instance;
    }
}
