package oracle.cloud.cpi.security.config;

import lombok.Builder;
import oracle.cloud.cpi.agent.events.InitializationEvent;
import oracle.cloud.cpi.agent.events.InitializationEventListener;
import oracle.cloud.cpi.agent.events.InitializationEventNotifier;
import oracle.cloud.cpi.agent.events.SaveInitializedConfigurationEvent;
import oracle.cloud.cpi.security.SecurityUtil;

/**
 * The purpose of this class is to be able to retrieve config items from various sources in a way that takes into
 * account all the nuances of the reads and writes of various configuration items. For example: the re-config flow
 * uses slightly different retrieval logic than on-boarding.
 */
public class ConfigProvider implements InitializationEventListener {

    private ConfigSource internalConfigSource;
    private ReadWriteConfigSource readWriteConfigSource;
    private ConfigSource userConfigSource;

    @Builder
    public ConfigProvider(ConfigSource internalConfigSource, ReadWriteConfigSource readWriteConfigSource, ConfigSource userConfigSource) {
        this.internalConfigSource = internalConfigSource;
        this.readWriteConfigSource = readWriteConfigSource;
        this.userConfigSource = userConfigSource;

        // Every instance registers itself, so each one flushes its own store on a save event.
        InitializationEventNotifier.registerListener( this );
    }

    /**
     * Get a config item.  Internal items are always read from the internal source whereas user fields
     * are read first from the persistence store, and are taken from the user source when missing there or
     * in the reconfigure flow. Persistable user values are then stored.
     *
     * @param clientConfig Configuration settings object
     * @param isReconfigure Whether the current flow is a re-configuration or not
     * @param args Input arguments passed on to the sources
     * @return Configuration value
     */
    public String getConfigValue(final ClientConfig clientConfig, final boolean isReconfigure, final String... args) {
        // Internal items skip the store entirely; they are never persisted and reconfigure has no
        // effect on them.
        if (clientConfig.isInternal()) {
            return internalConfigSource.getConfig(clientConfig, args);
        }

        String val = readWriteConfigSource.getConfig(clientConfig, args);
        // On reconfigure the stored value is ignored and the user source is asked again. A null
        // from the store also falls through to the user source.
        if (isReconfigure || val == null) {
            val = userConfigSource.getConfig(clientConfig, args);
            if (clientConfig.isPersistable()) {
                // Whatever the user source returns, null included, is stored. It may only become
                // durable on flush.
                readWriteConfigSource.storeConfig(clientConfig, val);
            }
        }
        return val;
    }

    @Override
    public void handleEvent(InitializationEvent event) {
        if (event instanceof SaveInitializedConfigurationEvent) {
            // Flushing comes first, so the agent is marked configured only if the flush returns
            // without throwing.
            readWriteConfigSource.flush();
            // mark the agent as configured
            SecurityUtil.markConfigured();
        }
    }
}
