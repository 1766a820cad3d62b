/*
 * Builds and signs the header set of one outbound request and returns those headers, authorization
 * included, in a SigningResponse. sign puts date, (request-target) and host into an
 * insertion-ordered map, and for post, put and patch also adds the body's SHA-256, content type
 * and length. That order fixes both the signing string and the header list named in authorization.
 * The private key is read from keyHolder's stream on every sign call by readPrivateKey, which asks
 * for the passphrase only when the PEM is encrypted. Any failure is logged and returned as an
 * unsuccessful response instead of being thrown.
 */
package oracle.cloud.cpi.security.outbound;

import com.oracle.pic.identity.authentication.signedRequest.Algorithm;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import oracle.cloud.cpi.security.PrivateKeyHolder;
import oracle.cloud.cpi.security.RequestSigner;
import oracle.cloud.cpi.security.SigningRequest;
import oracle.cloud.cpi.security.SigningResponse;

/**
 * Signs outbound requests with the configured OCI key, by the HTTP signature scheme that OCI documents.
 */
public class OCIRequestSigner implements RequestSigner {

    private static final Logger LOGGER = Logger.getLogger( OCIRequestSigner.class.getName() );

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
    /**
     * Gives the default date in RFC 1123 style, e.g. Thu, 05 Jan 2014 21:31:40 GMT. Locale.US
     * keeps the day and month names English whatever the default locale is, and the literal GMT
     * holds because sign formats a UTC time.
     */
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    /**
     * Lowercase names, compared with the method after sign lowercases it; only these methods get
     * the body headers.
     */
    private static final Set<String> METHODS_WITH_BODY = Set.of("post", "put", "patch");

    private final String keyId;
    private final PrivateKeyHolder keyHolder;
    private final Algorithm algorithm;
    private final String version;

    public OCIRequestSigner(String keyId, PrivateKeyHolder keyHolder, Algorithm algorithm, String version) {
        this.keyId = keyId;
        this.keyHolder = keyHolder;
        this.algorithm = algorithm;
        this.version = version;
    }

    @Override
    public SigningResponse sign(SigningRequest signingRequest) {
        try {
            URI uri = signingRequest.getRequestURI();
            // Locale.ROOT keeps the lowercasing independent of the default locale, so GET becomes
            // get, which both the request target and METHODS_WITH_BODY rely on.
            String method = signingRequest.getRequestMethod().toLowerCase(Locale.ROOT);
            // LinkedHashMap keeps insertion order. The signing string joins the entries in that
            // order and authorization lists the names in the same order, so a verifier rebuilds
            // the same string; reordering these puts changes every signature.
            Map<String, String> headers = new LinkedHashMap<>();
            // A date header set by the caller, matched in any case, is signed as given, so the
            // signature covers the date the request actually sends; otherwise the current UTC time
            // is used.
            headers.put("date", header(signingRequest, "date")
                    .orElseGet(() -> HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC))));
            headers.put("(request-target)", method + " " + uri.getRawPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
            headers.put("host", uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : ""));
            if (METHODS_WITH_BODY.contains(method)) {
                // A missing body is signed as zero bytes, giving the SHA-256 of empty input and a
                // content-length of 0.
                byte[] body = signingRequest.getBody().orElse(new byte[0]);
                headers.put("x-content-sha256",
                        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body)));
                // Falls back to application/json when the caller set no content-type header.
                headers.put("content-type", header(signingRequest, "content-type").orElse("application/json"));
                headers.put("content-length", String.valueOf(body.length));
            }

            // Each line is name: value, joined by newlines with none after the last line.
            String signingString = headers.entrySet().stream()
                    .map(entry -> entry.getKey() + ": " + entry.getValue()).collect(Collectors.joining("\n"));
            Signature signature = Signature.getInstance(algorithm.getJcaName());
            signature.initSign(readPrivateKey());
            signature.update(signingString.getBytes(StandardCharsets.UTF_8));

            // The header list is taken from keySet while the arguments are evaluated, before
            // authorization is put, so authorization never names itself.
            headers.put("authorization", String.format(
                    "Signature version=\"%s\",keyId=\"%s\",algorithm=\"%s\",headers=\"%s\",signature=\"%s\"",
                    version, keyId, algorithm.getSpecName(), String.join(" ", headers.keySet()),
                    Base64.getEncoder().encodeToString(signature.sign())));
            return SigningResponse.builder().isSuccess(true).signedHeaders(headers).build();
        } catch (Exception e) {
            String message = String.format("Could not sign the request with the key %s: %s",
                    keyHolder.getPrivateKeyPath(), e.getMessage());
            LOGGER.log( Level.SEVERE, message );
            return SigningResponse.builder().isSuccess(false).error(Optional.of(message)).build();
        }
    }

    /**
     * Returns the first value of the first header whose name matches ignoring case; a matching
     * header with an empty value list is skipped.
     */
    private static Optional<String> header(SigningRequest signingRequest, String name) {
        for (Map.Entry<String, List<String>> entry : signingRequest.getHeaders().entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return Optional.of(entry.getValue().get(0));
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the key as openssl writes it: PKCS#1 or PKCS#8 PEM, decrypted with the passphrase when encrypted.
     */
    private PrivateKey readPrivateKey() throws Exception {
        // Only the first PEM object is read; closing the reader also closes the key stream.
        try (Reader reader = new InputStreamReader(keyHolder.getPrivateKeyStream(), StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            Object pem = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(PROVIDER);
            // An encrypted PKCS#1 key pair decrypts to a PEMKeyPair, which then falls through to
            // the key pair branch below.
            if (pem instanceof PEMEncryptedKeyPair) {
                pem = ((PEMEncryptedKeyPair) pem).decryptKeyPair(
                        new JcePEMDecryptorProviderBuilder().setProvider(PROVIDER).build(passphrase()));
            }
            // An encrypted PKCS#8 block decrypts to a PrivateKeyInfo and is handled by the same
            // branch as an unencrypted PKCS#8 key.
            if (pem instanceof PKCS8EncryptedPrivateKeyInfo) {
                pem = ((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(
                        new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(PROVIDER).build(passphrase()));
            }
            if (pem instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) pem).getPrivate();
            }
            if (pem instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) pem);
            }
            // Reached when the file holds no PEM object, where readObject returns null, or holds
            // another kind of object such as a certificate or a public key.
            throw new IllegalArgumentException("no private key in the file");
        }
    }

    /**
     * Called only for an encrypted key, so an unencrypted key needs no passphrase; the exception
     * thrown here becomes a failed response in sign.
     */
    private char[] passphrase() {
        return keyHolder.getPassphrase()
                .orElseThrow(() -> new IllegalArgumentException("the key is encrypted and no passphrase was given"));
    }
}
