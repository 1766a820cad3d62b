/*
 * Rejects a key ID that is null, blank, or does not split into exactly three slash-separated
 * parts, printing the reason and then throwing IllegalArgumentException.
 */
package oracle.cloud.cpi.security.outbound.ociconfig;

import oracle.cloud.cpi.security.config.Validator;

public class KeyIDValidator implements Validator {

    @Override
    public void isValid(String value) throws IllegalArgumentException {
        if (value == null || value.trim().length() == 0) {
            System.out.println("keyId is required to start agent");
            throw new IllegalArgumentException("keyId is required to start agent");
        }
        // Split drops trailing empty parts, so "a/b/" yields two parts and fails, while "a//c"
        // yields three and passes.
        if (value.trim().split("/").length != 3) {
            System.out.println("KeyId must be in format <TENANCY OCID>/<USER OCID>/<KEY FINGERPRINT>");
            throw new IllegalArgumentException("KeyId must be in format <TENANCY OCID>/<USER OCID>/<KEY " +
                                               "FINGERPRINT>");
        }
    }
}
