/*
 * Tests OCIRequestSigner end to end with one RSA key pair per class. Each test writes the key to a
 * temporary PEM file, signs requests, then parses each authorization header and verifies its
 * signature against the public key. verifiedHeaderNames rebuilds the signing string from the names
 * that authorization lists, so a passing test confirms both the header order and the signature.
 * writeKey is public and static so other tests can write the same key.
 */
package oracle.cloud.cpi.security.outbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.pic.identity.authentication.signedRequest.Algorithm;

import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.cloud.cpi.security.PrivateKeyHolder;
import oracle.cloud.cpi.security.SigningRequest;
import oracle.cloud.cpi.security.SigningResponse;

public class OCIRequestSignerTest {

    /**
     * A 2048-bit RSA pair created once when the class loads and shared by every test and by
     * writeKey, so any key file written here verifies with this public key.
     */
    static final KeyPair KEY_PAIR = generateKeyPair();

    /**
     * JUnit gives each test a fresh temporary folder.
     */
    @TempDir
    Path dir;

    /** Writes the test's key as openssl does: PKCS#1 PEM, or encrypted PKCS#8 PEM with a passphrase. */
    public static Path writeKey(Path dir, String passphrase) throws Exception {
        // The file is always key.pem in dir, so a second call in the same folder overwrites the
        // first key file.
        Path file = dir.resolve("key.pem");
        try (Writer out = Files.newBufferedWriter(file); JcaPEMWriter writer = new JcaPEMWriter(out)) {
            if (passphrase == null) {
                writer.writeObject(KEY_PAIR.getPrivate());
            } else {
                // PKCS#8 encrypted with AES-256-CBC, which the signer reads as
                // PKCS8EncryptedPrivateKeyInfo and decrypts with the passphrase.
                writer.writeObject(new JcaPKCS8Generator(KEY_PAIR.getPrivate(),
                        new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider())
                                .setPassword(passphrase.toCharArray()).build()));
            }
        }
        return file;
    }

    @Test
    void signsGetAndPostVerifiablyWithTheKey() throws Exception {
        OCIRequestSigner signer = signer(writeKey(dir, null).toString(), Optional.empty());

        // The header name Date is capitalised to show that the signer finds it ignoring case and
        // signs that value instead of the current time.
        Map<String, String> get = signedHeaders(signer.sign(SigningRequest.builder()
                .requestURI(URI.create("https://host.example.com:8443/a/b?x=1&y=2")).requestMethod("GET")
                .headers(Map.of("Date", List.of("Thu, 05 Jan 2014 21:31:40 GMT"))).build()));
        assertEquals("Thu, 05 Jan 2014 21:31:40 GMT", get.get("date"));
        assertEquals("get /a/b?x=1&y=2", get.get("(request-target)"));
        assertEquals("host.example.com:8443", get.get("host"));
        // A GET signs only these three names, in this order.
        assertEquals(List.of("date", "(request-target)", "host"), verifiedHeaderNames(get));

        byte[] body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        // A POST with no headers: the signer adds the body hash, the default content type and the
        // length, and the full order is checked.
        Map<String, String> post = signedHeaders(signer.sign(SigningRequest.builder()
                .requestURI(URI.create("https://host.example.com/a")).requestMethod("POST")
                .headers(Map.of()).body(Optional.of(body)).build()));
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body)),
                post.get("x-content-sha256"));
        assertEquals(List.of("date", "(request-target)", "host", "x-content-sha256", "content-type",
                "content-length"), verifiedHeaderNames(post));
    }

    @Test
    void encryptedKeySignsOnlyWithItsPassphrase() throws Exception {
        String keyFile = writeKey(dir, "secret").toString();
        SigningRequest request = SigningRequest.builder().requestURI(URI.create("https://host/a"))
                .requestMethod("GET").headers(Map.of()).build();

        verifiedHeaderNames(signedHeaders(signer(keyFile, Optional.of("secret".toCharArray())).sign(request)));

        // A wrong passphrase fails to decrypt the key, and sign reports this as an unsuccessful
        // response with an error rather than throwing.
        SigningResponse refused = signer(keyFile, Optional.of("wrong".toCharArray())).sign(request);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getError().isPresent());
    }

    private static OCIRequestSigner signer(String keyFile, Optional<char[]> passphrase) {
        // The key id t/u/f and version 1 are the literal values that the regex in
        // verifiedHeaderNames expects.
        return new OCIRequestSigner("t/u/f", new PrivateKeyHolder(keyFile, passphrase), Algorithm.RSA256, "1");
    }

    private static Map<String, String> signedHeaders(SigningResponse response) {
        // On failure, the signer's error message becomes the assertion message.
        assertTrue(response.isSuccess(), () -> response.getError().orElse(""));
        assertTrue(response.getError().isEmpty());
        return response.getSignedHeaders();
    }

    /** Rebuilds the signing string from the headers that authorization names and verifies its signature. */
    private static List<String> verifiedHeaderNames(Map<String, String> headers) throws Exception {
        Matcher m = Pattern.compile("Signature version=\"1\",keyId=\"t/u/f\",algorithm=\"rsa-sha256\","
                + "headers=\"([^\"]+)\",signature=\"([^\"]+)\"").matcher(headers.get("authorization"));
        assertTrue(m.matches(), headers.get("authorization"));
        // The names come in the order authorization lists them, which is the order the signing
        // string must be rebuilt in.
        List<String> names = List.of(m.group(1).split(" "));
        List<String> lines = new ArrayList<>();
        names.forEach(name -> lines.add(name + ": " + headers.get(name)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KEY_PAIR.getPublic());
        verifier.update(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // Verification fails if any header name, value or line order differs from what was signed.
        assertTrue(verifier.verify(Base64.getDecoder().decode(m.group(2))));
        return names;
    }

    /**
     * Checked exceptions are wrapped so this method can initialise a static final field.
     */
    private static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
