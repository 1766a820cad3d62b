/*
 * Turns a SigningRequest into a SigningResponse holding the signed headers.
 */
package oracle.cloud.cpi.security;

public interface RequestSigner {

    SigningResponse sign(SigningRequest signingRequest);

}
