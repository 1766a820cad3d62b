package oracle.cloud.cpi.security;

import java.util.Map;
import java.util.Optional;

import lombok.Builder;

/**
 * Result of signing a request: success flag, optional error and the signed headers. Build this object
 * using the SigningResponse Builder
 */
@Builder
public class SigningResponse {

    /**
     * With these defaults, a response built with no fields set is a failure with no error message.
     */
    @Builder.Default
    boolean isSuccess = false;

    @Builder.Default
    Optional<String> error = Optional.empty();

    /**
     * This has no default and stays null unless set.
     */
    Map<String, String> signedHeaders;

	public SigningResponse(boolean isSuccess, Optional<String> error, Map<String, String> signedHeaders) {
		this.isSuccess = isSuccess;
		this.error = error;
		this.signedHeaders = signedHeaders;
	}

    public boolean isSuccess() {
        return isSuccess;
    }

    public Optional<String> getError() {
        return error;
    }

    public Map<String, String> getSignedHeaders() {
        return signedHeaders;
    }

}
