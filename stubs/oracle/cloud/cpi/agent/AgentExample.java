// Stand-in for the connectivity agent's start: an example that does the agent's part. It configures
// the security module, signs one request (METHOD URL [BODY]) and, on success, fires the save event.
package oracle.cloud.cpi.agent;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import oracle.cloud.cpi.agent.events.InitializationEventNotifier;
import oracle.cloud.cpi.agent.events.SaveInitializedConfigurationEvent;
import oracle.cloud.cpi.security.PrivateKeyHolder;
import oracle.cloud.cpi.security.RequestSigner;
import oracle.cloud.cpi.security.SigningRequest;
import oracle.cloud.cpi.security.SigningResponse;
import oracle.cloud.cpi.security.outbound.OCIRequestSigner;
import oracle.cloud.cpi.security.outbound.ociconfig.OCISignatureConfigHelper;

public class AgentExample {

    public static void main(String[] args) {
        OCISignatureConfigHelper helper = new OCISignatureConfigHelper();
        helper.initialize();
        boolean isReconfigure = helper.isReconfiguration();
        PrivateKeyHolder keyHolder = helper.getPrivateKeyHolder(isReconfigure);
        String keyId = helper.getKeyId(isReconfigure);
        RequestSigner signer = new OCIRequestSigner(keyId, keyHolder, helper.getAlgorithm(isReconfigure),
                helper.getSignatureVersion(isReconfigure));

        SigningResponse response = signer.sign(SigningRequest.builder()
                .requestMethod(args[0])
                .requestURI(URI.create(args[1]))
                .headers(Map.of())
                .body(args.length > 2 ? Optional.of(args[2].getBytes(StandardCharsets.UTF_8)) : Optional.empty())
                .build());
        if (response.isSuccess()) {
            response.getSignedHeaders().forEach((name, value) -> System.out.println(name + ": " + value));
            InitializationEventNotifier.notifyListeners(new SaveInitializedConfigurationEvent());
        } else {
            System.out.println(response.getError().orElse("Signing failed"));
        }
    }
}
