/*
 * Wraps a reply whose data holds a business id with video and auth URLs; success needs the
 * inherited check to pass and data to be set.
 */
package com.fenmevo.sdk.bean;

public class BizIdBean extends BaseBean {

    private BizIdData data;  //业务ID数据
    public BizIdData getData() {
        return data;
    }

    /**
     * isCodeSuccess exposes the parent's check alone, so a caller can tell a good code with
     * missing data apart from a failed code.
     */
    @Override
    public boolean isSuccess() {
        return isCodeSuccess() && data != null;
    }

    public boolean isCodeSuccess(){
        return super.isSuccess();
    }

    public void setData(BizIdData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing BizIdBean.
     */
    public class BizIdData {
        private String bizId;  //业务认证流水号
        private String videoUrl;//视频查看地址
        private String authUrl; //认证地址

        public String getAuthUrl() {
            return authUrl;
        }

        public String getBizId() {
            return bizId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
