/*
 * Serializable holder for one certificate record: an associater id and name, an algorithm, a cert
 * id and a cert type, all strings. Each field has one getter and one setter. There is no
 * constructor logic and no validation, so any field may be null until it is set.
 */
package azt.com.bean;

import java.io.Serializable;

public class DownloadMobileCert implements Serializable {

    private String associater_id;
    private String associater_name;
    private String cert_algm;
    private String cert_id;
    private String cert_type;
    public String getAssociaterId() {
        return associater_id;
    }
    public String getAssociaterName() {
        return associater_name;
    }
    public String getCertAlgm() {
        return cert_algm;
    }
    public String getCertType() {
        return cert_type;
    }
    /**
     * Accessor names use camelCase (Certid, CertAlgm) while the fields use underscores, so code
     * that binds properties by name must use these accessor names, not the field names.
     */
    public String getCertid() {
        return cert_id;
    }
    public void setAssociaterId(String associater_id) {
        this.associater_id = associater_id;
    }
    public void setAssociaterName(String associater_name) {
        this.associater_name = associater_name;
    }
    public void setCertAlgm(String cert_algm) {
        this.cert_algm = cert_algm;
    }
    public void setCertType(String cert_type) {
        this.cert_type = cert_type;
    }
    public void setCertid(String cert_id) {
        this.cert_id = cert_id;
    }

}
