/*
 * Accepts any passphrase and only prints a warning when it is null or blank, which the helper
 * treats as an unprotected key.
 */
package oracle.cloud.cpi.security.outbound.ociconfig;

import oracle.cloud.cpi.security.config.Validator;

public class PrivateKeyPassPhraseValidator implements Validator {
    @Override
    public void isValid(String value) throws IllegalArgumentException {
        if (value == null || value.trim().isEmpty()) {
            System.out.println("WARNING: Assuming unprotected key. This is not recommended.");
        }
    }
}
