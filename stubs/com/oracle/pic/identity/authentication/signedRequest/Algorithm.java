// Stand-in for Algorithm of Oracle's identity library: the request signing algorithms,
// by their spec name and the JCA signature that computes them.
package com.oracle.pic.identity.authentication.signedRequest;

public enum Algorithm {
    RSA256("rsa-sha256", "SHA256withRSA");

    private final String specName;
    private final String jcaName;

    Algorithm(String specName, String jcaName) {
        this.specName = specName;
        this.jcaName = jcaName;
    }

    public String getSpecName() {
        return specName;
    }

    public String getJcaName() {
        return jcaName;
    }
}
