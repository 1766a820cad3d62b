// Stand-in for the connectivity agent's CpiUtils: the agent's settings, read from the
// files in the folder that the system property agent.home names (the current folder when unset).
package oracle.cloud.cpi.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CpiUtils {

    public static String getAgentConfigFile() {
        return agentFile("CpiAgent.properties");
    }

    public static String getInstallConfigFile() {
        return agentFile("InstallerProfile.cfg");
    }

    public static Properties getPropertyFile(String name) {
        Properties props = new Properties();
        File file = new File(agentFile(name));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
        return props;
    }

    public static boolean useBasicAuth() {
        return Boolean.parseBoolean(agentProperty("useBasicAuth"));
    }

    public static boolean isOAuth() {
        return Boolean.parseBoolean(agentProperty("useOAuth"));
    }

    public static String getRuntimeUrl() {
        return agentProperty("runtimeUrl");
    }

    public static String getDTUrl() {
        return agentProperty("designtimeUrl");
    }

    private static String agentProperty(String key) {
        return getPropertyFile("CpiAgent.properties").getProperty(key);
    }

    private static String agentFile(String name) {
        return new File(System.getProperty("agent.home", "."), name).getPath();
    }
}
