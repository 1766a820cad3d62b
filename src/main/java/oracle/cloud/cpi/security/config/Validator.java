package oracle.cloud.cpi.security.config;

/**
 * Validator interface. Used to add value validation to a config source
 */
public interface Validator {

    /**
     * Throw illegal argument exception if a value is invalid
     *
     * @param val The config value
     * @throws IllegalArgumentException in case the value is invalid
     */
    void isValid(String val) throws IllegalArgumentException;
}
