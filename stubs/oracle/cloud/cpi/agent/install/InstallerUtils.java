// Stand-in for the connectivity agent's InstallerUtils: the runtime URL given at install time,
// oic_URL in the agent's InstallerProfile.cfg.
package oracle.cloud.cpi.agent.install;

import oracle.cloud.cpi.agent.util.CpiUtils;

public class InstallerUtils {

    public static String getRuntimeUrl() {
        return CpiUtils.getPropertyFile("InstallerProfile.cfg").getProperty("oic_URL");
    }
}
