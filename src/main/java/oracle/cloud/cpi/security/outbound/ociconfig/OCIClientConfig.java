/*
 * Declares each configuration entry the agent needs to sign outbound requests, giving every
 * constant a prompt, a default, three flags and an optional validator. A config provider reads
 * entries through the ClientConfig getters and can decide per entry whether to prompt, mask input,
 * validate or persist the value. SignAlgorithm and Version are internal, have no prompt and are
 * not persistable.
 */
package oracle.cloud.cpi.security.outbound.ociconfig;

import com.oracle.pic.identity.authentication.signedRequest.Algorithm;

import oracle.cloud.cpi.security.config.ClientConfig;
import oracle.cloud.cpi.security.config.Validator;

/**
 * These are the Enums which will be used for configuration for CPI Agent
 */
public enum OCIClientConfig implements ClientConfig {

    PrivateKeyLocation("Enter OIC RSAPrivateKey location (Default Value - %s) :",
            "~/.oci/oci_api_key.pem",
            false,
            false,
            true, null
    ),
    /**
     * Only this entry sets secured read, so its input is the one marked for masking; the empty
     * default stands for an unprotected key.
     */
    PrivateKeyPassPhrase("Enter password for %s (Press Enter if key is unprotected) :",
            "",
            true,
            false,
            true, new PrivateKeyPassPhraseValidator()
    ),
    KeyId("Enter OIC user KeyId (Format - <TENANCY OCID>/<USER OCID>/<KEY FINGERPRINT>) :",
            null,
            false,
            false,
            true, new KeyIDValidator()
    ),
   SignAlgorithm(null,
            Algorithm.RSA256.getSpecName(),
            false,
            true,
            false,
            null
    ),
    Version(null,
            "1",
            false,
            true,
            false,
            null
    ),
    /**
     * This entry is neither internal nor persistable, so the answer is not stored; the helper
     * compares it against Y.
     */
    Reconfigure("Authentication failed, If there is Manual revocation of Key and Agent needs to be reconfigured " +
            "Press Y? (Valid values -Y, " +
            "N, Default - Y) :",
            "Y",
            false,
            false,
            false,
            null
    )
    ;

    private String inputPrompt;
    private String defaultValue;
    private boolean isSecuredRead;
    private boolean isInternal;
    private Validator validator;
    private boolean isPersistable;

    /**
     * The constructor takes isPersistable before validator, unlike the field order, so a new
     * constant must follow this parameter order.
     */
    OCIClientConfig(String inputPrompt, String defaultValue, boolean isSecuredRead, boolean isInternal,
                    boolean isPersistable, Validator validator) {
        this.inputPrompt = inputPrompt;
        this.defaultValue = defaultValue;
        this.isSecuredRead = isSecuredRead;
        this.isInternal = isInternal;
        this.validator = validator;
        this.isPersistable = isPersistable;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getInputPrompt() {
        return inputPrompt;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isSecuredRead() {
        return isSecuredRead;
    }

    @Override
    public boolean isInternal() {
        return isInternal;
    }

    @Override
    public Validator getValidator() {
        return validator;
    }

    @Override
    public boolean isPersistable() {
        return isPersistable;
    }
}
