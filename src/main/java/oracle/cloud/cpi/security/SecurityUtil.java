/*
 * Static helpers that read the authentication mode and endpoint URLs from CpiUtils and keep a
 * configured flag. markConfigured loads the properties from CpiAgent.properties, sets
 * gen3Configured to "true", and writes the whole set to the file that CpiUtils.getAgentConfigFile
 * names. isConfigured reads that flag back.
 */
package oracle.cloud.cpi.security;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import oracle.cloud.cpi.agent.install.InstallerUtils;
import oracle.cloud.cpi.agent.util.CpiUtils;

public class SecurityUtil {
    private static String PROP_RECONFIGURE = "checkForReconfigure";
    private static String PROP_CONFIGURED = "gen3Configured";

    public static boolean isOldGeneration()
    {
        // Old generation here means that basic authentication is in use.
        return CpiUtils.useBasicAuth();
    }

    public static boolean isOAuth()
    {
        return CpiUtils.isOAuth();
    }

    public static void markConfigured()
    {
        Properties props = getProperties();
        props.setProperty(PROP_CONFIGURED, "true");
        updateProperties(props);
    }

    public static boolean isConfigured()
    {
        // A missing flag counts as "false". The check ignores case, so "TRUE" passes and any other
        // text fails.
        if("true".equalsIgnoreCase(getProperties().getProperty(PROP_CONFIGURED, "false")))
            return true;
        else
            return false;
    }

    private static Properties getProperties() {
        return CpiUtils.getPropertyFile("CpiAgent.properties");
    }

    public static String getRuntimeUrl()
    {
        String rt_url= CpiUtils.getRuntimeUrl();
        // Falls back to the installer's runtime URL when CpiUtils gives null or an empty string.
        if(rt_url == null || rt_url.isEmpty())
        {
            rt_url = InstallerUtils.getRuntimeUrl();
        }
        return rt_url;
    }

    public static String getDesigntimeUrl()
    {
        return CpiUtils.getDTUrl();
    }


    private static void updateProperties( Properties properties )
    {
        final String confFile = CpiUtils.getAgentConfigFile();
        // FileWriter truncates the file, so only the properties in the given set remain
        // afterwards.
        try (final Writer writer = new BufferedWriter(
                new FileWriter( confFile )) )
        {
            properties.store( writer, "Updated" );
            writer.flush();
        }
        catch ( final IOException e )
        {
            // An I/O failure becomes an unchecked IllegalStateException that names the file.
            throw new IllegalStateException("Could not write " + confFile, e);
        }
    }

}
