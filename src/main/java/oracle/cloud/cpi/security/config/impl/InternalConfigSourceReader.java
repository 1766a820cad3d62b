package oracle.cloud.cpi.security.config.impl;

import oracle.cloud.cpi.security.config.ClientConfig;
import oracle.cloud.cpi.security.config.ConfigSource;

/**
 * Source of the internally used config items: their value is their default value.
 */
public class InternalConfigSourceReader implements ConfigSource {

    @Override
    public String getConfig(ClientConfig config, String... args) {
        // Args are ignored, so every call gives the item's default.
        return config.getDefaultValue();
    }
}
