/*
 * Holds the URI, HTTP method, headers and optional body of a request to sign. Lombok's @Builder
 * generates a builder that calls the explicit constructor, and it uses Optional.empty() for body
 * when none is set.
 */
package oracle.cloud.cpi.security;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;

@Builder
public class SigningRequest {

    @NonNull URI requestURI;
    @NonNull String requestMethod;
    @NonNull Map<String, List<String>> headers;

    @Builder.Default
    Optional<byte[]> body = Optional.empty();

    /**
     * Throws NullPointerException when requestURI, requestMethod or headers is null. Body is not
     * checked, so a direct caller can still pass null.
     */
    public SigningRequest(@NonNull URI requestURI, @NonNull String requestMethod, @NonNull Map<String, List<String>> headers, Optional<byte[]> body) 
	{
		if (requestURI == null)
		    throw new NullPointerException("requestURI is marked @NonNull but is null");
		if (requestMethod == null)
		    throw new NullPointerException("requestMethod is marked @NonNull but is null");
		if (headers == null)
			throw new NullPointerException("headers is marked @NonNull but is null");
			
		this.requestURI = requestURI;
		this.requestMethod = requestMethod;
		this.headers = headers;
		this.body = body;
	}
    
    @NonNull
	public URI getRequestURI() {
		return requestURI;
	}
    @NonNull
	public String getRequestMethod() {
		return requestMethod;
	}
    @NonNull
	public Map<String, List<String>> getHeaders() {
		// Returns the stored map itself, so a caller's changes show up in this request.
		return headers;
	}
	public Optional<byte[]> getBody() {
		return body;
	}
}
