package oracle.cloud.cpi.security.config;

/**
 * Interface associated with the details of a client setting
 */
public interface ClientConfig {

    /**
     * Name of config item. Used for storing and retrieving
     *
     * @return the name of the config item
     */
    String getName();

    /**
     * Associated user prompt.
     *
     * @return the input prompt
     */
    String getInputPrompt();

    /**
     * Optional default value.
     *
     * @return the default value
     */
    String getDefaultValue();

    /**
     * Whether the item is read from a secure channel
     *
     * @return isSecuredRead
     */
    boolean isSecuredRead();

    /**
     * Whether the item is internally used.
     *
     * @return isInternal
     */
    boolean isInternal();

    /**
     * Get the validator for the Config Value.
     *
     * @return validator instance
     */
    Validator getValidator();

    /**
     * Whether the config item is persistable.  In other words could it be stored and re-retrieved
     *
     * @return isPersistable
     */
    boolean isPersistable();
}
