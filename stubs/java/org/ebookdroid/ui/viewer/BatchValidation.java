package org.ebookdroid.ui.viewer;

/** Stand-in for the PDF signing SDK's signature-check row (vendor, not served): result "0" = valid. */
public class BatchValidation {

    private String cert_subject;
    private String cert_issuer;
    private String signer_name;
    private String result;

    public String getCert_subject() {
        return cert_subject;
    }

    public void setCert_subject(String cert_subject) {
        this.cert_subject = cert_subject;
    }

    public String getCert_issuer() {
        return cert_issuer;
    }

    public void setCert_issuer(String cert_issuer) {
        this.cert_issuer = cert_issuer;
    }

    public String getSigner_name() {
        return signer_name;
    }

    public void setSigner_name(String signer_name) {
        this.signer_name = signer_name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
