package oracle.cloud.cpi.security.config;

/**
 * A read source for configuration values.
 */
public interface ConfigSource {

    /**
     * Get the value
     *
     * @param config Configuration setting that tells the source what to do
     * @param args args passed in
     * @return the config value for the setting
     */
    String getConfig(ClientConfig config, String... args);
}
