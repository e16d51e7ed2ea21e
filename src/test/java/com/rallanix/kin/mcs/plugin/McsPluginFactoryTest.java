/*
 * Checks McsPluginFactory.createPlugin against ini files written into a fresh temporary home.
 * RecordingPlugin copies the plugin's fields inside init, so a test can prove the factory filled
 * them in before calling init. writeIni puts <code>_config.ini under home/config, and failure
 * returns the exception message for a code that must be rejected. Each test writes its ini files
 * before it calls the factory. The last test runs the factory's main in a child JVM whose working
 * directory is the home.
 */
package com.rallanix.kin.mcs.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class McsPluginFactoryTest
{
    /**
     * Names RecordingPlugin as component kyn's plugin class, so the factory can load it from the
     * test classpath.
     */
    private static final String PLUGIN = "KYN_PLUGIN=" + RecordingPlugin.class.getName();

    /**
     * A new empty directory for each test, used as the product home.
     */
    @Rule
    public TemporaryFolder m_home = new TemporaryFolder();

    /**
     * Test plugin whose init records what the factory had set and prints code and arch.
     */
    public static class RecordingPlugin extends McsPlugin
    {
        /**
         * Stays null until init runs; its order matches the list asserted after createPlugin
         * returns.
         */
        List m_atInit;

        public void init()
        {
            // Taking the values inside init, not after createPlugin returns, shows they were
            // already set when init ran.
            m_atInit = Arrays.asList(getCandleHome(), getProdArch(), getCompCode(), getEnv(),
                    getIniSettings(), getInstance(), getPluginClassLoader());
            // The main test compares the child process's standard output with this line.
            System.out.println("init " + getCompCode() + " " + getProdArch());
        }

        public void guiConfig(Frame parentComponent)
        {
        }

        public void ttyConfig()
        {
        }

        public void silentConfig(String response_file)
        {
        }

        public boolean isGuiConfigCanceled()
        {
            return false;
        }
    }

    /**
     * Writes the given lines to <home>/config/<code>_config.ini and returns that file.
     */
    private File writeIni(String code, String... lines) throws IOException
    {
        File ini = new File(m_home.getRoot(), "config/" + code + "_config.ini");
        // A fresh temporary folder has no config directory, so it must be created before writing.
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), Arrays.asList(lines));
        return ini;
    }

    /**
     * Returns the message of the McsPluginException that createPlugin throws for the code.
     */
    private String failure(String code) throws Exception
    {
        try
        {
            McsPluginFactory.createPlugin(m_home.getRoot().getPath(), code, "hp11", null, null);
        }
        catch (McsPluginException e)
        {
            return e.getMessage();
        }
        // Reached when createPlugin returns normally, including when it returns null.
        throw new AssertionError("no exception for " + code);
    }

    @Test
    public void loadsIniJarsAndFillsPluginBeforeInit() throws Exception
    {
        String home = m_home.getRoot().getPath();
        // The empty entry between the commas is skipped: the loader assertion below expects only
        // two URLs.
        writeIni("kyn", "KYN_JARS=a.jar,,b.jar", PLUGIN);
        Hashtable env = new Hashtable();
        env.put("LANG", "C");
        // " yn " is trimmed and given a leading k, so the plugin reports component code "kyn".
        RecordingPlugin plugin =
                (RecordingPlugin) McsPluginFactory.createPlugin(home, " yn ", "hp11", env, "i1");
        URLClassLoader loader = (URLClassLoader) plugin.getPluginClassLoader();
        // Relative jar names become file URLs under home, in the order they are listed.
        assertArrayEquals(new URL[] { new File(home, "a.jar").toURI().toURL(),
                new File(home, "b.jar").toURI().toURL() }, loader.getURLs());
        assertEquals(Arrays.asList(home, "hp11", "kyn", env, plugin.getIniSettings(), "i1", loader),
                plugin.m_atInit);
        assertEquals("a.jar,,b.jar", plugin.getIniSettings().getProperty("KYN_JARS"));

        writeIni("kzz", "KZZ_JARS=z.jar", "KZZ_PLUGIN=" + RecordingPlugin.class.getName());
        McsPlugin other = McsPluginFactory.createPlugin(home, "kzz", "li6", null, null);
        assertEquals("kzz", other.getCompCode());
        // A null env reaches the plugin as an empty table.
        assertTrue(other.getEnv().isEmpty());
    }

    @Test
    public void failsWithFactoryMessages() throws Exception
    {
        // With no kyn ini file yet, createPlugin returns null instead of throwing.
        assertNull(McsPluginFactory.createPlugin(m_home.getRoot().getPath(), "yn", "hp11", null,
                null));
        // The code is trimmed before it is checked, and both "k" and "kynx" are rejected.
        assertEquals("Invalid component code value: k", failure(" k "));
        assertEquals("Invalid component code value: kynx", failure("kynx"));
        // Each rewrite of the ini adds the key that the check before it failed on, so the checks
        // are met one at a time: JARS, then PLUGIN, then loading the class.
        File ini = writeIni("kyn", PLUGIN);
        assertEquals("KYN_JARS key not found for ini file: " + ini, failure("yn"));
        writeIni("kyn", "KYN_JARS=a.jar");
        assertEquals("KYN_PLUGIN key not found for ini file: " + ini, failure("yn"));
        writeIni("kyn", "KYN_JARS=a.jar", "KYN_PLUGIN=no.such.Plugin");
        assertEquals("MCS plugin class not found: no.such.Plugin", failure("yn"));
        // String is created through its no-argument constructor and then fails the type check.
        // Integer has no such constructor, and Math's constructor is private, so both fail before
        // the type check.
        writeIni("kyn", "KYN_JARS=a.jar", "KYN_PLUGIN=java.lang.String");
        assertEquals("MCS plugin incompatible type: java.lang.String", failure("yn"));
        writeIni("kyn", "KYN_JARS=a.jar", "KYN_PLUGIN=java.lang.Integer");
        assertEquals("MCS plugin instantiate error: java.lang.Integer", failure("yn"));
        writeIni("kyn", "KYN_JARS=a.jar", "KYN_PLUGIN=java.lang.Math");
        assertTrue(failure("yn").startsWith("MCS plugin access error: "));
    }

    @Test
    public void readsPrefixedSettingsAndJoinsProdHome() throws Exception
    {
        String home = m_home.getRoot().getPath();
        writeIni("kyn", "KYN_JARS=a.jar", PLUGIN, "KYN_PORT=1920");
        McsPlugin plugin = McsPluginFactory.createPlugin(home, "yn", "hp11", null, null);
        // With prefix true, "PORT" is looked up as KYN_PORT.
        assertEquals("1920", plugin.getIniSetting("PORT", true));
        // A missing key gives null when the flag is false. When it is true, it throws an exception
        // naming the full key.
        assertNull(plugin.getIniSetting("HOST", false));
        try
        {
            plugin.getIniSetting("HOST", true);
            throw new AssertionError("missing key accepted");
        }
        catch (McsPluginException e)
        {
            assertEquals("Can't find property key: KYN_HOST", e.getMessage());
        }
        // The product home is home/arch/code, made absolute.
        assertEquals(new File(home, "hp11/kyn").getAbsolutePath(), plugin.getProdHome());
    }

    @Test
    public void mainCreatesKynPluginOnHp11FromWorkingDirectory() throws Exception
    {
        writeIni("kyn", "KYN_JARS=a.jar", PLUGIN);
        // Uses the same java binary and classpath, and discards standard error, so only the
        // plugin's output is compared.
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), McsPluginFactory.class.getName())
                .directory(m_home.getRoot()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        assertEquals("init kyn hp11", out.trim());
    }
}
