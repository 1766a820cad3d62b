/*
 * Expands a leading "~/" or "~\" to the user's home directory, using backslashes on Windows.
 */
package oracle.cloud.cpi.security;

import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;

public class FileNameResolver {

    private static final Logger LOGGER = Logger.getLogger( FileNameResolver.class.getName() );

    String expandUserHome(String path) {
        if (path.startsWith("~/") || path.startsWith("~\\") ) {
            // substring(1) keeps the separator, so home "/home/u" and "~/keys/k.pem" give
            // "/home/u/keys/k.pem", while "~" or "~user/x" are returned unchanged.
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
