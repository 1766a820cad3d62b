package oracle.cloud.cpi.security.config.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.cloud.cpi.security.config.ClientConfig;
import oracle.cloud.cpi.security.config.ReadWriteConfigSource;

/**
 * Config items kept in a properties file, keyed by the item's name. Stored values are kept in memory
 * until flush writes them to the file, beside the other entries that it holds.
 */
public class ConfigFileReadWriteSource implements ReadWriteConfigSource {

    private final File file;
    private final Properties properties = new Properties();

    /**
     * A path that is not an existing regular file starts with no entries, and flush later creates
     * it. A file that cannot be read stops construction with IllegalStateException.
     */
    public ConfigFileReadWriteSource(String file) {
        this.file = new File(file);
        if (this.file.isFile()) {
            try (InputStream in = new FileInputStream(this.file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    @Override
    public String getConfig(ClientConfig config, String... args) {
        // The extra args are ignored here. An item with no entry gives null.
        return properties.getProperty(config.getName());
    }

    @Override
    public void storeConfig(ClientConfig config, String value) {
        // A null value throws NullPointerException, since Properties refuses nulls.
        properties.setProperty(config.getName(), value);
    }

    @Override
    public void flush() {
        // Rewrites the whole file from memory: the entries read at construction plus stored ones.
        // Comments in the file are lost. A path that cannot be opened, such as a folder, throws
        // IllegalStateException.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Updated");
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
