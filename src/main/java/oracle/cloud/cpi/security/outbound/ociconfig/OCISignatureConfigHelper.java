/*
 * Builds a config provider from user input, internal defaults and the install config file, then
 * reads each signing setting through it. initialize must run first, because every getter uses
 * configProvider, which is null until then. Each getter passes its isReconfigure flag through to
 * the provider.
 */
package oracle.cloud.cpi.security.outbound.ociconfig;

import com.oracle.pic.identity.authentication.signedRequest.Algorithm;

import java.util.Optional;

import oracle.cloud.cpi.agent.util.CpiUtils;
import oracle.cloud.cpi.security.PrivateKeyHolder;
import oracle.cloud.cpi.security.SecurityUtil;
import oracle.cloud.cpi.security.config.ConfigProvider;
import oracle.cloud.cpi.security.config.ConfigSource;
import oracle.cloud.cpi.security.config.ReadWriteConfigSource;
import oracle.cloud.cpi.security.config.impl.ConfigFileReadWriteSource;
import oracle.cloud.cpi.security.config.impl.InternalConfigSourceReader;
import oracle.cloud.cpi.security.config.impl.UserInputConfigSourceReader;

public class OCISignatureConfigHelper {

    ConfigProvider configProvider;

    public void initialize() {
        ConfigSource userSource = new UserInputConfigSourceReader();
        ConfigSource internalSource = new InternalConfigSourceReader();

        ReadWriteConfigSource readWriteConfigSource =  new ConfigFileReadWriteSource(CpiUtils.getInstallConfigFile());
        configProvider = ConfigProvider.builder().internalConfigSource(internalSource).readWriteConfigSource(readWriteConfigSource)
                .userConfigSource(userSource).build();
    }

    public String getKeyId(boolean isReconfigure){
        return configProvider.getConfigValue(OCIClientConfig.KeyId,isReconfigure);
    }

    public PrivateKeyHolder getPrivateKeyHolder(boolean isReconfigure){
        String keyLocation  = configProvider.getConfigValue(OCIClientConfig.PrivateKeyLocation,isReconfigure);
        // The key location is passed as an extra argument, and the passphrase entry's prompt holds
        // a %s placeholder for it.
        String keyPassword =  configProvider.getConfigValue(OCIClientConfig.PrivateKeyPassPhrase,isReconfigure,keyLocation);
        // A null or blank passphrase gives an empty Optional; otherwise the trimmed text becomes a
        // char array, so "  pw " yields pw.
        return new PrivateKeyHolder(keyLocation,keyPassword != null && !keyPassword.trim().isEmpty()? Optional.of(keyPassword.trim().toCharArray()) :  Optional.empty());
    }

    public Algorithm getAlgorithm(boolean isReconfigure){

        String algoSpec = configProvider.getConfigValue(OCIClientConfig.SignAlgorithm,isReconfigure);

        for(Algorithm algo: Algorithm.values()){
            // Matching ignores case; a null or unknown spec matches nothing and falls through to
            // RSA256.
            if(algo.getSpecName().equalsIgnoreCase(algoSpec)){
                return algo;
            }
        }
        return Algorithm.RSA256;
    }

    public String getSignatureVersion(boolean isReconfigure){
        return configProvider.getConfigValue(OCIClientConfig.Version,isReconfigure);
    }

    /**
     * Asks about reconfiguration only when SecurityUtil reports an existing configuration, passing
     * true as the reconfigure flag; an answer of y or Y returns true, and anything else returns
     * false.
     */
    public boolean isReconfiguration() {
        boolean isConfigured = SecurityUtil.isConfigured();
        boolean isReConfiguration = false;
        if (isConfigured) {
            isReConfiguration = "Y".equalsIgnoreCase(configProvider.getConfigValue(OCIClientConfig.Reconfigure, true));
        }
        return isReConfiguration;
    }
}
