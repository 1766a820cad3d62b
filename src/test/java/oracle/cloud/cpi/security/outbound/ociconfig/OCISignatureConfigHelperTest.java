/*
 * Tests OCISignatureConfigHelper against a temporary agent home. Each test points agent.home at a
 * fresh folder holding an unencrypted key, writes any settings files the case needs, and supplies
 * console answers through System.in before start creates and initializes a helper. The cases cover
 * saving the first configuration on the save event, reusing it on a later start, reconfiguring,
 * refusing bad input and the runtime URL's fallback. tearDown restores stdin and the property and
 * unregisters each started helper's listener, because the notifier and System.in are shared by the
 * whole process and would otherwise carry over into the next test.
 */
package oracle.cloud.cpi.security.outbound.ociconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.cloud.cpi.agent.events.InitializationEventNotifier;
import oracle.cloud.cpi.agent.events.SaveInitializedConfigurationEvent;
import oracle.cloud.cpi.security.PrivateKeyHolder;
import oracle.cloud.cpi.security.SecurityUtil;
import oracle.cloud.cpi.security.outbound.OCIRequestSignerTest;

class OCISignatureConfigHelperTest {

    /**
     * Captured once at class load, before any test replaces System.in, so tearDown can restore the
     * real input.
     */
    static final InputStream STDIN = System.in;

    @TempDir
    Path home;
    String keyFile;
    /**
     * Static because the notifier's listener list is static; a helper left registered would handle
     * save events fired by later tests.
     */
    static final List<OCISignatureConfigHelper> STARTED = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        // Settings files are resolved under this folder, so each test works on its own copies.
        System.setProperty("agent.home", home.toString());
        keyFile = OCIRequestSignerTest.writeKey(home, null).toString();
    }

    @AfterEach
    void tearDown() {
        System.setIn(STDIN);
        System.clearProperty("agent.home");
        STARTED.forEach(helper -> InitializationEventNotifier.unregisterListener(helper.configProvider));
        STARTED.clear();
    }

    @Test
    void firstConfigurationIsSavedAndALaterStartWithoutReconfigureKeepsIt() throws Exception {
        Files.writeString(home.resolve("InstallerProfile.cfg"), "oic_URL=https\\://oic.example.com\n");
        // The answers, one per line, are the key file, an empty line for the passphrase and the
        // key id; the test then expects no passphrase and the key id t/u/f.
        OCISignatureConfigHelper first = start(keyFile + "\n\nt/u/f\n");
        assertFalse(first.isReconfiguration());
        PrivateKeyHolder keyHolder = first.getPrivateKeyHolder(false);
        assertTrue(keyHolder.getPassphrase().isEmpty());
        assertEquals("t/u/f", first.getKeyId(false));
        // After the save event, the profile must hold the new KeyId alongside the oic_URL that was
        // already there.
        InitializationEventNotifier.notifyListeners(new SaveInitializedConfigurationEvent());

        assertTrue(SecurityUtil.isConfigured());
        String profile = Files.readString(home.resolve("InstallerProfile.cfg"));
        assertTrue(profile.contains("KeyId=t/u/f") && profile.contains("oic_URL="), profile);

        // Only N is given, so the key file, key id, algorithm and version below must come from
        // what the first start saved.
        OCISignatureConfigHelper later = start("N\n");
        assertFalse(later.isReconfiguration());
        assertEquals(keyFile, later.getPrivateKeyHolder(false).getPrivateKeyPath());
        assertEquals("t/u/f", later.getKeyId(false));
        assertEquals("rsa-sha256", later.getAlgorithm(false).getSpecName());
        assertEquals("1", later.getSignatureVersion(false));
    }

    @Test
    void aProfileThatCannotBeWrittenIsNotMarkedConfigured() throws Exception {
        // A folder in place of the profile. Reading skips it, since only a regular file is loaded,
        // but writing to it fails, so the save event throws and the agent stays unconfigured.
        Files.createDirectory(home.resolve("InstallerProfile.cfg"));
        start("");
        assertThrows(IllegalStateException.class,
                () -> InitializationEventNotifier.notifyListeners(new SaveInitializedConfigurationEvent()));
        assertFalse(SecurityUtil.isConfigured());
    }

    @Test
    void reconfigureAsksAgain() throws Exception {
        // With gen3Configured=true, the answer Y makes the helper report a reconfiguration, and
        // the next line gives the new key id.
        Files.writeString(home.resolve("CpiAgent.properties"), "gen3Configured=true\n");
        Files.writeString(home.resolve("InstallerProfile.cfg"), "KeyId=old/key/id\nPrivateKeyPassPhrase=\n");
        OCISignatureConfigHelper helper = start("Y\nnew/key/id\n");
        boolean isReconfigure = helper.isReconfiguration();
        assertTrue(isReconfigure);
        assertEquals("new/key/id", helper.getKeyId(isReconfigure));
    }

    @Test
    void badKeyIdAndMissingKeyFileAreRefused() {
        // The lines are used in turn by the three calls below: an empty key id, then a malformed
        // one, then a key path that does not exist.
        OCISignatureConfigHelper helper = start("\nnot-a-key-id\n" + home.resolve("none.pem") + "\n\n");
        assertEquals("keyId is required to start agent",
                assertThrows(IllegalArgumentException.class, () -> helper.getKeyId(false)).getMessage());
        assertEquals("KeyId must be in format <TENANCY OCID>/<USER OCID>/<KEY FINGERPRINT>",
                assertThrows(IllegalArgumentException.class, () -> helper.getKeyId(false)).getMessage());
        assertEquals("Could not find private key: " + home.resolve("none.pem"),
                assertThrows(IllegalArgumentException.class, () -> helper.getPrivateKeyHolder(false)).getMessage());
    }

    @Test
    void runtimeUrlFallsBackToTheInstallersUrl() throws Exception {
        Files.writeString(home.resolve("InstallerProfile.cfg"), "oic_URL=https\\://oic.example.com\n");
        // With no CpiAgent.properties, the URL comes from the installer profile; once runtimeUrl
        // is set there, it takes precedence.
        assertEquals("https://oic.example.com", SecurityUtil.getRuntimeUrl());
        Files.writeString(home.resolve("CpiAgent.properties"), "runtimeUrl=https\\://rt.example.com\n");
        assertEquals("https://rt.example.com", SecurityUtil.getRuntimeUrl());
    }

    private static OCISignatureConfigHelper start(String input) {
        // Input is replaced before the helper is built, so every prompt it issues reads these
        // answers.
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        OCISignatureConfigHelper helper = new OCISignatureConfigHelper();
        helper.initialize();
        STARTED.add(helper);
        return helper;
    }
}
