/*
 * Serializable, strings-only container that pairs a certificate's data with a seal's data and the
 * status fields of a response: code, msg, sub_code and sub_msg. Nothing here parses, validates or
 * links the fields. Callers fill it through setters and read it through getters. Accessor naming
 * is mixed: most keep the field's underscores, such as getCert_id, but cert_algm is reached as
 * CertAlgm and keyPassword is plain camelCase. Any property-name mapping has to match these exact
 * accessor names.
 */
package azt.com.bean;

import java.io.Serializable;

public class SEMobileCertBean implements Serializable{
    private String associater_id;
    private String cer_data;
    private String cert_algm;
    private String cert_cn;
    private String cert_dn;
    private String cert_id;
    private String cert_nature;
    private String cert_type;
    /**
     * code and msg, with sub_code and sub_msg below, are kept as raw strings; this class never
     * checks or compares them.
     */
    private String code;

    /**
     * keyPassword has a plain getter and setter like every other field; nothing here clears or
     * masks it.
     */
    private String keyPassword;
    private String msg;

    /**
     * seal_data_img and seal_img are separate fields with separate accessors; setting one does not
     * affect the other.
     */
    private String seal_data_img;
    private String seal_code;
    private String seal_data;
    private String seal_format;
    /**
     * Seal height and width are strings, so callers must parse them before using them as numbers;
     * null or non-numeric text is not rejected here.
     */
    private String seal_height;
    private String seal_img;
    private String seal_name;
    private String seal_type;
    private String seal_width;
    private String sub_code;
    private String sub_msg;

    /**
     * No-argument constructor leaves every field null; values arrive only through the setters.
     */
    public  SEMobileCertBean(){
    }
    public String getAssociater_id() {
        return associater_id;
    }
    public String getCer_data() {
        return cer_data;
    }
    /**
     * Unlike its neighbours, this getter and setCertAlgm drop the underscore, so the bean property
     * is CertAlgm while the field is cert_algm.
     */
    public String getCertAlgm() {
        return cert_algm;
    }
    public String getCert_cn() {
        return cert_cn;
    }
    public String getCert_dn() {
        return cert_dn;
    }
    public String getCert_id() {
        return cert_id;
    }
    public String getCert_nature() {
        return cert_nature;
    }
    public String getCert_type() {
        return cert_type;
    }
    public String getCode() {
        return code;
    }
    public String getKeyPassword() { return keyPassword; }
    public String getMsg() {
        return msg;
    }
    public String getSeal_code() {
        return seal_code;
    }
    public String getSeal_data() {
        return seal_data;
    }
    public String getSeal_data_img() {
        return seal_data_img;
    }
    public String getSeal_format() {
        return seal_format;
    }
    public String getSeal_height() {
        return seal_height;
    }
    public String getSeal_img() {
        return seal_img;
    }
    public String getSeal_name() {
        return seal_name;
    }
    public String getSeal_type() {
        return seal_type;
    }
    public String getSeal_width() {
        return seal_width;
    }
    public String getSub_code() {
        return sub_code;
    }
    public String getSub_msg() {
        return sub_msg;
    }
    public void setAssociater_id(String associater_id) {
        this.associater_id = associater_id;
    }
    /**
     * cer_data (not cert_data) is the field behind this setter and getCer_data; the names must
     * stay matched if either is renamed.
     */
    public void setCer_data(String cer_data) {
        this.cer_data = cer_data;
    }
    public void setCertAlgm(String cert_algm) {
        this.cert_algm = cert_algm;
    }
    public void setCert_cn(String cert_cn) {
        this.cert_cn = cert_cn;
    }
    public void setCert_dn(String cert_dn) {
        this.cert_dn = cert_dn;
    }
    public void setCert_id(String cert_id) {
        this.cert_id = cert_id;
    }
    public void setCert_nature(String cert_nature) {
        this.cert_nature = cert_nature;
    }
    public void setCert_type(String cert_type) {
        this.cert_type = cert_type;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setKeyPassword(String keyPassword) { this.keyPassword = keyPassword; }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setSeal_code(String seal_code) {
        this.seal_code = seal_code;
    }
    public void setSeal_data(String seal_data) {
        this.seal_data = seal_data;
    }
    public void setSeal_data_img(String seal_data_img) {
        this.seal_data_img = seal_data_img;
    }
    public void setSeal_format(String seal_format) {
        this.seal_format = seal_format;
    }
    public void setSeal_height(String seal_height) {
        this.seal_height = seal_height;
    }
    public void setSeal_img(String seal_img) {
        this.seal_img = seal_img;
    }
    public void setSeal_name(String seal_name) {
        this.seal_name = seal_name;
    }
    public void setSeal_type(String seal_type) {
        this.seal_type = seal_type;
    }
    public void setSeal_width(String seal_width) {
        this.seal_width = seal_width;
    }
    public void setSub_code(String sub_code) {
        this.sub_code = sub_code;
    }
    public void setSub_msg(String sub_msg) {
        this.sub_msg = sub_msg;
    }


}
