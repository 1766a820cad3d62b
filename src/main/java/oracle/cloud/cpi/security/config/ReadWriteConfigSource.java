package oracle.cloud.cpi.security.config;

/**
 * A Read write source. Flush is a no-op for real time storage solutions
 */
public interface ReadWriteConfigSource extends ConfigSource {

    /**
     * Store the config
     *
     * @param config Config information object
     * @param value Associated value to store
     */
    void storeConfig(ClientConfig config, String value);

    /**
     * flush the configs.  Some sources may not need this if the config is real time
     */
    void flush();
}
