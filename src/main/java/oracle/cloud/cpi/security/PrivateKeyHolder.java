/*
 * Keeps a private key file path and an optional passphrase. The constructor expands a leading
 * tilde through FileNameResolver and then opens and closes the file once, so a missing key fails
 * construction with IllegalArgumentException. Each getPrivateKeyStream call opens a new
 * FileInputStream that the caller must close.
 */
package oracle.cloud.cpi.security;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;

/**
 * A holder for the private key.
 */
public class PrivateKeyHolder {

    private static final Logger LOGGER = Logger.getLogger( PrivateKeyHolder.class.getName() );

    private String privateKeyPath;
    /**
     * Stored as given with no null check, and getPassphrase returns this same Optional.
     */
    private Optional<char[]> passphrase;

    public PrivateKeyHolder(String privateKeyPath, Optional<char[]> passphrase) {
        this(privateKeyPath, passphrase, new FileNameResolver());
    }

    /**
     * The resolver can be passed in so that tilde expansion can be swapped out.
     */
    public PrivateKeyHolder(String privateKeyPath, Optional<char[]> passphrase, FileNameResolver resolver) {
        this.privateKeyPath =  resolver.expandUserHome(privateKeyPath);
        this.passphrase = passphrase;
        // Runs last because validate opens privateKeyPath, which must already be expanded.
        validate();
    }
    public String getPrivateKeyPath() {
        return privateKeyPath;
    }


    /**
     * Throws an exception if something is wrong with aspects of the config. Eg private key file cannot be found
     */
    private void validate() {
        // The stream is closed at once, because this only proves that the file can be opened.
        try (InputStream in = getPrivateKeyStream()) {
            // the key file opens
        } catch (IOException e) {
            // A FileNotFoundException is already turned into IllegalArgumentException inside
            // getPrivateKeyStream, so this mainly wraps failures from close.
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getPrivateKeyStream() {
        try {
            return new FileInputStream(privateKeyPath);
        } catch (FileNotFoundException e) {
            String message = String.format("Could not find private key: %s", privateKeyPath);
            LOGGER.log( Level.SEVERE, message );
            System.out.println(message);
            // The message is logged, printed to standard output and thrown, and it keeps the
            // expanded path.
            throw new IllegalArgumentException(message, e);
        }
    }

    public Optional<char[]> getPassphrase() {
        return passphrase;
    }

    private String expandUserHome(String path) {
        if (path.startsWith("~/") || path.startsWith("~\\") ) {
            return System.getProperty("user.home")  + correctPath(SystemUtils.IS_OS_WINDOWS, path.substring(1));
        }
        return path;
    }

    private String correctPath(boolean isWindows, String path) {
        if(isWindows) {
            path = path.replace('/', '\\');
        }
        return path;
    }

}
