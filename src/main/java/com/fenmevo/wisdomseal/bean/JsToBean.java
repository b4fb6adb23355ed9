/*
 * Holds one request as a callback string, a methods string and a ParamObjBean of parameters, using
 * plain getters and setters that store and return values with no checks or conversion. The only
 * logic is in the outer class's is-methods. They read deviceType, or project for isShuZi, from
 * paramObj and compare it with SealTypes constants, returning false whenever paramObj or the
 * compared field is null. ParamObjBean is a flat holder of mostly String fields, many seeded with
 * defaults that last until a setter or a direct write to a public field replaces them. It also
 * holds three nested classes, each carrying an appKey, with WhiteCrane also carrying a secret.
 * Arrays and nested objects are kept by reference, so a caller holding one sees later changes made
 * through the bean.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.wisdomseal.pay.bean.PayOrderInfo;

import java.io.Serializable;

import app.SealTypes;

/**
 * All three fields start null, so a freshly built instance answers false to every is-method until
 * setParamObj has been called with a bean whose deviceType or project is filled in.
 */
public class JsToBean implements Serializable {
    private String callback;

    /**
     * Kept as an opaque String; nothing in this class splits, parses or validates it.
     */
    private String methods;

    /**
     * Every device check dereferences this through getParamObj(), after a null test, so a null
     * value here is a valid state that simply makes all checks false.
     */
    private ParamObjBean paramObj;

    public String getCallback() {
        return callback;
    }

    public String getMethods() {
        return methods;
    }

    public ParamObjBean getParamObj() {
        return paramObj;
    }

    /**
     * True only when deviceType exactly matches SealTypes.typeHlsd. The match is case-sensitive, as
     * in the other device checks.
     */
    public boolean isHLSD() {
        // The && chain stops at the first null, so neither a missing paramObj nor a missing
        // deviceType can reach equals and throw; both return false.
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                getParamObj().getDeviceType().equals(SealTypes.typeHlsd);
    }

    /**
     * A separate constant from isHLSD. A deviceType equal to typeHlsdMs makes this true and isHLSD
     * false, unless the two SealTypes constants happen to hold the same text.
     */
    public boolean isHLSDMS() {
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                getParamObj().getDeviceType().equals(SealTypes.typeHlsdMs);
    }

    /**
     * Accepts either of two constants. A deviceType equal to typeQunjieM3 returns true here
     * exactly as typeQunjie does, so callers cannot tell the two apart through this method.
     */
    public boolean isQunjie() {
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                (getParamObj().getDeviceType().equals(SealTypes.typeQunjie) ||
                        getParamObj().getDeviceType().equals(SealTypes.typeQunjieM3));
    }

    /**
     * Unlike the device checks, this reads project rather than deviceType and uses
     * equalsIgnoreCase, so a project that differs from SealTypes.appCode only in letter case still
     * matches. It is independent of deviceType and can be true together with any device check.
     */
    public boolean isShuZi() {
        return getParamObj() != null && getParamObj().getProject() != null &&
                getParamObj().getProject().equalsIgnoreCase(SealTypes.appCode);
    }

    /**
     * Matches two constants. With deviceType equal to typeZgjMs the first test succeeds, so this
     * and isZGJAuto are both true. With typeZgj only this one is true.
     */
    public boolean isZGJ() {
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                (getParamObj().getDeviceType().equals(SealTypes.typeZgjMs) ||
                        getParamObj().getDeviceType().equals(SealTypes.typeZgj));
    }

    /**
     * Tests only typeZgjMs, so any object for which this returns true also returns true from
     * isZGJ, but not the other way round.
     */
    public boolean isZGJAuto() {
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                getParamObj().getDeviceType().equals(SealTypes.typeZgjMs);
    }

    /**
     * Exact, case-sensitive match on one constant; a null deviceType yields false.
     */
    public boolean isZY() {
        return getParamObj() != null && getParamObj().getDeviceType() != null &&
                getParamObj().getDeviceType().equals(SealTypes.typeZy);
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    /**
     * Replaces the whole parameter bean. The is-methods read it afresh on each call and cache
     * nothing, so they reflect the new bean immediately.
     */
    public void setParamObj(ParamObjBean paramObj) {
        this.paramObj = paramObj;
    }

    /**
     * Fields are grouped at the top and again after the setters. Java lets the getters and setters
     * above refer to the later ones. Fields without an initializer start as null, 0 or false.
     */
    public static class ParamObjBean implements Serializable {

        private String macAddress = "";
        /**
         * Numeric-looking defaults such as this one are Strings. Code needing a number must parse
         * them, and a non-numeric value set by a caller is stored unchanged.
         */
        private String maxSize = "10";
        private String photoGraph = "2";
        private String defaultCamera = "1";
        private String cameraSwicth = "1";

        private String longRangeSign = "2";
        private String remotePush = "2";
        /**
         * Unlike the neighbouring String flags this is an int, with a default of 10 that holds
         * until setLongRangeNum changes it.
         */
        private int longRangeNum = 10;
        /**
         * Empty-string defaults like this one mean getSuccess returns "" rather than null on a
         * fresh bean. setSuccess(null) can still make it null.
         */
        private String success = "";
        private String callbackType = "0";
        private String ifCross = "0";
        private String infraredCrossSign = "2";
        private String sealQrcodeDiscern = "0";
        /**
         * The explicit 0 equals Java's default for an int, so removing the initializer would not
         * change behaviour.
         */
        private int crossTime = 0;
        /**
         * Public, so code can write it directly and bypass setResult. Both routes change the same
         * field, because the setter does nothing else.
         */
        public String result;
        /**
         * Starts false. Its accessors are isUpdate() and setUpdate, without the "is" prefix on the
         * setter.
         */
        private boolean isUpdate;
        private String updateUrl;
        private String alpha;
        private String aspectRatio;
        private String color;
        private String value;
        private String mobile;
        private String annex;
        private String appId;
        private String ownerCode;
        private String projectNo;
        /**
         * Starts as "1" rather than null, so getInterfaceType returns that value until a caller
         * overrides it.
         */
        private String interfaceType = "1";
        private String signAuthCode;
        /**
         * This field and the two after it start as "", so string operations on them are null-safe
         * until a setter stores null.
         */
        private String token = "";
        private String uploadUrl = "";
        private String uploadVideo = "";
        private String scope;
        private String useSealType;
        private String versionMessage;
        private String versionUrl1;
        private String deviceType;
        /**
         * Starts as "" rather than null, unlike most other identifiers in this bean.
         */
        private String id = "";
        private boolean isSecret;
        /**
         * The only boolean field initialised to true. A new bean reports isFallback() as true
         * until setFallback(false) is called.
         */
        private boolean isFallback = true;
        private String miniProgramType;
        private String permanentToken;
        private String file;
        private String businessType;
        private String internetCode;
        private String name;
        /**
         * Public and explicitly false. Direct writes and setStopBatch both change the same value
         * read by isStopBatch().
         */
        public boolean isStopBatch = false;
        private String isMultiple;
        /**
         * An int, so it reads 0 when never set, and it cannot show "absent" the way a null String
         * field can.
         */
        private int sealCount;
        private String payType;
        private String launchAppType;
        private String title;
        private String webSocketUrl = "";
        private String remoteUserName = "";
        private String ifPause = "2";
        private String applyCode = "";
        private String replenishCode;
        private String replenishState = "2";
        private int pickupPhotoNum = 0;
        private String idCard;
        private String state;
        private String userName;
        private String project;
        private String path;
        private String promptMsg;
        private int videoState;
        private String sealId;
        /**
         * Held by reference: getPayOrderInfo hands back the same object that was stored, so
         * changes to it are seen through this bean.
         */
        private PayOrderInfo payOrderInfo;
        private String userVerityType;
        /**
         * Public field, also reachable through getSealCode and setSealCode.
         */
        public String sealCode;
        private String sealName;
        private String key;
        private String photoType;
        /**
         * A boxed Integer, so unlike the int fields it can be null. Unboxing a null result into an
         * int throws NullPointerException.
         */
        private Integer onSealType;
        private String UUIDString;
        /**
         * This field and the two below stay null until their setters are called. Reading getAppKey
         * through an unset one throws NullPointerException.
         */
        private Lefty lefty;
        private Zhiyin zhiyin;
        private WhiteCrane whiteCrane;

        public String getAlpha() {
            return alpha;
        }

        public String getAnnex() {
            return annex;
        }

        public String getAppId() {
            return appId;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public String getAspectRatio() {
            return aspectRatio;
        }

        /**
         * Returns a field declared further down the class; its value starts null.
         */
        public String getAuthDeductionApi() {
            return authDeductionApi;
        }

        public String getBusinessType() {
            return businessType;
        }

        public String getCallbackType() {
            return callbackType;
        }

        public String getCameraSwicth() {
            return cameraSwicth;
        }

        public String getColor() {
            return color;
        }

        /**
         * Reads the int declared near the end of the class, which is 0 until setCountdownTime is
         * called.
         */
        public int getCountdownTime() {
            return countdownTime;
        }

        public int getCrossTime() {
            return crossTime;
        }

        public String getDefaultCamera() {
            return defaultCamera;
        }

        public String getDeviceFirm() {
            return deviceFirm;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDevice_serialNumber() {
            return device_serialNumber;
        }

        public String getDownloadFileApi() {
            return downloadFileApi;
        }

        public String getFile() {
            return file;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Returns the stored array itself, so writing to an element of the result changes what
         * this bean holds.
         */
        public String[] getFileType() {
            return fileType;
        }

        public String getId() {
            return id;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getIfCross() {
            return ifCross;
        }

        public String getIfPause() {
            return ifPause;
        }

        public String getInfraredCrossSign() {
            return infraredCrossSign;
        }

        public String getInterfaceType() {
            return interfaceType;
        }

        public String getInternetCode() {
            return internetCode;
        }

        public String getIsMultiple() {
            return isMultiple;
        }

        public String getKey() {
            return key;
        }

        public String getLaunchAppType() {
            return launchAppType;
        }

        public Lefty getLefty() {
            return lefty;
        }

        public int getLongRangeNum() {
            return longRangeNum;
        }

        public String getLongRangeSign() {
            return longRangeSign;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getMaxSize() {
            return maxSize;
        }

        public String getMiniProgramType() {
            return miniProgramType;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        /**
         * May return null, see the field note; compare with a null check before unboxing.
         */
        public Integer getOnSealType() {
            return onSealType;
        }

        public String getOwnerCode() {
            return ownerCode;
        }

        public String getPath() {
            return path;
        }

        public PayOrderInfo getPayOrderInfo() {
            return payOrderInfo;
        }

        public String getPayType() {
            return payType;
        }

        public String getPermanentToken() {
            return permanentToken;
        }

        public String getPhotoGraph() {
            return photoGraph;
        }

        public String getPhotoType() {
            return photoType;
        }

        public int getPickupPhotoNum() {
            return pickupPhotoNum;
        }

        public String getProject() {
            return project;
        }

        public String getProjectNo() {
            return projectNo;
        }

        public String getPromptMsg() {
            return promptMsg;
        }

        public String getRemotePush() {
            return remotePush;
        }

        public String getRemoteUserName() {
            return remoteUserName;
        }

        public String getReplenishCode() {
            return replenishCode;
        }

        public String getReplenishState() {
            return replenishState;
        }

        public String getResult() {
            return result;
        }

        public String getScope() {
            return scope;
        }

        public String getSealCode() {
            return sealCode;
        }

        public int getSealCount() {
            return sealCount;
        }

        public String getSealId() {
            return sealId;
        }

        public String getSealInternetPermissionApi() {
            return sealInternetPermissionApi;
        }

        public String getSealListInfoApi() {
            return sealListInfoApi;
        }

        public String getSealName() {
            return sealName;
        }

        public String getSealQrcodeDiscern() {
            return sealQrcodeDiscern;
        }

        public String getSignAuthCode() {
            return signAuthCode;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getState() {
            return state;
        }

        public String getSuccess() {
            return success;
        }

        public String getTitle() {
            return title;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public String getUUIDString() {
            return UUIDString;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public String getUploadBaseFileApi() {
            return uploadBaseFileApi;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getUploadVideo() {
            return uploadVideo;
        }

        /**
         * Reads uploadBaseFileApi, the same field as getUploadBaseFileApi; there is no separate
         * url field.
         */
        public String getUrl() {
            return uploadBaseFileApi;
        }

        public String getUseSealType() {
            return useSealType;
        }

        /**
         * This getter and getUsedTimes read public int fields, which can also be changed directly
         * without going through the setters.
         */
        public int getUseTimes() {
            return useTimes;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserVerityType() {
            return userVerityType;
        }

        public String getValidTime() {
            return validTime;
        }

        public String getValue() {
            return value;
        }

        public String getVersionMessage() {
            return versionMessage;
        }

        public String getVersionUrl1() {
            return versionUrl1;
        }

        public int getVideoState() {
            return videoState;
        }

        public String getWebSocketUrl() {
            return webSocketUrl;
        }

        public WhiteCrane getWhiteCrane() {
            return whiteCrane;
        }

        public Zhiyin getZhiyin() {
            return zhiyin;
        }

        /**
         * The getter is named after the field. Tools that derive names from accessors see a
         * property called "fallback", while tools that read fields see "isFallback".
         */
        public boolean isFallback() {
            return isFallback;
        }

        public boolean isSecret() {
            return isSecret;
        }

        public boolean isStopBatch() {
            return isStopBatch;
        }

        public boolean isUpdate() {
            return isUpdate;
        }

        public void setAlpha(String alpha) {
            this.alpha = alpha;
        }

        public void setAnnex(String annex) {
            this.annex = annex;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setAspectRatio(String aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public void setAuthDeductionApi(String authDeductionApi) {
            this.authDeductionApi = authDeductionApi;
        }

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public void setCallbackType(String callbackType) {
            this.callbackType = callbackType;
        }

        public void setCameraSwicth(String cameraSwicth) {
            this.cameraSwicth = cameraSwicth;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setCountdownTime(int countdownTime) {
            this.countdownTime = countdownTime;
        }

        public void setCrossTime(int crossTime) {
            this.crossTime = crossTime;
        }

        public void setDefaultCamera(String defaultCamera) {
            this.defaultCamera = defaultCamera;
        }

        public void setDeviceFirm(String deviceFirm) {
            this.deviceFirm = deviceFirm;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        public void setDownloadFileApi(String downloadFileApi) {
            this.downloadFileApi = downloadFileApi;
        }

        /**
         * Pairs with isFallback() and writes the field whose default is true.
         */
        public void setFallback(boolean fallback) {
            isFallback = fallback;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Stores the caller's array without copying, so later changes by the caller show up
         * through getFileType.
         */
        public void setFileType(String[] fileType) {
            this.fileType = fileType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public void setIfCross(String ifCross) {
            this.ifCross = ifCross;
        }

        public void setIfPause(String ifPause) {
            this.ifPause = ifPause;
        }

        public void setInfraredCrossSign(String infraredCrossSign) {
            this.infraredCrossSign = infraredCrossSign;
        }

        public void setInterfaceType(String interfaceType) {
            this.interfaceType = interfaceType;
        }

        public void setInternetCode(String internetCode) {
            this.internetCode = internetCode;
        }

        /**
         * The field is a String despite its boolean-style name. Any text, including null, is
         * stored as given.
         */
        public void setIsMultiple(String multiple) {
            isMultiple = multiple;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLaunchAppType(String launchAppType) {
            this.launchAppType = launchAppType;
        }

        public void setLefty(Lefty lefty) {
            this.lefty = lefty;
        }

        public void setLongRangeNum(int longRangeNum) {
            this.longRangeNum = longRangeNum;
        }

        public void setLongRangeSign(String longRangeSign) {
            this.longRangeSign = longRangeSign;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setMaxSize(String maxSize) {
            this.maxSize = maxSize;
        }

        public void setMiniProgramType(String miniProgramType) {
            this.miniProgramType = miniProgramType;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Accepts null, which leaves getOnSealType returning null.
         */
        public void setOnSealType(Integer onSealType) {
            this.onSealType = onSealType;
        }

        public void setOwnerCode(String ownerCode) {
            this.ownerCode = ownerCode;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPayOrderInfo(PayOrderInfo payOrderInfo) {
            this.payOrderInfo = payOrderInfo;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setPermanentToken(String permanentToken) {
            this.permanentToken = permanentToken;
        }

        public void setPhotoGraph(String photoGraph) {
            this.photoGraph = photoGraph;
        }

        public void setPhotoType(String photoType) {
            this.photoType = photoType;
        }

        public void setPickupPhotoNum(int pickupPhotoNum) {
            this.pickupPhotoNum = pickupPhotoNum;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public void setProjectNo(String projectNo) {
            this.projectNo = projectNo;
        }

        public void setPromptMsg(String promptMsg) {
            this.promptMsg = promptMsg;
        }

        public void setRemotePush(String remotePush) {
            this.remotePush = remotePush;
        }

        public void setRemoteUserName(String remoteUserName) {
            this.remoteUserName = remoteUserName;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public void setSealCount(int sealCount) {
            this.sealCount = sealCount;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public void setSealInternetPermissionApi(String sealInternetPermissionApi) {
            this.sealInternetPermissionApi = sealInternetPermissionApi;
        }

        public void setSealListInfoApi(String sealListInfoApi) {
            this.sealListInfoApi = sealListInfoApi;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setSealQrcodeDiscern(String sealQrcodeDiscern) {
            this.sealQrcodeDiscern = sealQrcodeDiscern;
        }

        public void setSecret(boolean secret) {
            isSecret = secret;
        }

        public void setSignAuthCode(String signAuthCode) {
            this.signAuthCode = signAuthCode;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setState(String state) {
            this.state = state;
        }

        /**
         * Writes the same public field that code may also assign directly.
         */
        public void setStopBatch(boolean stopBatch) {
            isStopBatch = stopBatch;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUUIDString(String UUIDString) {
            this.UUIDString = UUIDString;
        }

        public void setUpdate(boolean update) {
            isUpdate = update;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        /**
         * This setter and setUrl write the same field, so the last call wins.
         * setUploadBaseFileApi("a") followed by setUrl("b") leaves both getUrl and
         * getUploadBaseFileApi returning "b".
         */
        public void setUploadBaseFileApi(String uploadBaseFileApi) {
            this.uploadBaseFileApi = uploadBaseFileApi;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public void setUploadVideo(String uploadVideo) {
            this.uploadVideo = uploadVideo;
        }

        /**
         * Aliases setUploadBaseFileApi, so any value set here replaces one set there and the other
         * way round.
         */
        public void setUrl(String url) {
            this.uploadBaseFileApi =url;
        }

        public void setUseSealType(String useSealType) {
            this.useSealType = useSealType;
        }

        public void setUseTimes(int useTimes) {
            this.useTimes = useTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserVerityType(String userVerityType) {
            this.userVerityType = userVerityType;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public void setVersionUrl1(String versionUrl1) {
            this.versionUrl1 = versionUrl1;
        }

        public void setWebSocketUrl(String webSocketUrl) {
            this.webSocketUrl = webSocketUrl;
        }


        public void setWhiteCrane(WhiteCrane whiteCrane) {
            this.whiteCrane = whiteCrane;
        }

        public void setZhiyin(Zhiyin zhiyin) {
            this.zhiyin = zhiyin;
        }

        /**
         * Declared after the methods that use it. Being an int, it reads 0 until setCountdownTime
         * runs.
         */
        private int countdownTime;
        /**
         * Public, like startTime, validTime, type, useTimes and usedTimes below. Each can be read
         * or written directly as well as through its accessor, with the same effect.
         */
        public String deviceFirm;

        private String sealInternetPermissionApi;

        private String downloadFileApi;
        private String authDeductionApi;
        private String fileName;
        /**
         * Kept by reference and null until setFileType is called.
         */
        private String[] fileType;
        /**
         * Backs both the getUrl/setUrl pair and the getUploadBaseFileApi/setUploadBaseFileApi
         * pair.
         */
        private String uploadBaseFileApi;
        private String device_serialNumber;
        public String startTime;
        public String validTime;
        public String type;
        /**
         * This and usedTimes are separate ints, both 0 when unset; nothing here relates one to the
         * other.
         */
        public int useTimes;
        public int usedTimes;
        private String sealListInfoApi;

        /**
         * Holds two strings, appKey and secret, and is null on the outer bean until setWhiteCrane
         * is called.
         */
        public static class WhiteCrane implements Serializable {
            private String appKey;
            private String secret;

            public String getAppKey() {
                return appKey;
            }

            public String getSecret() {
                return secret;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }

            public void setSecret(String secret) {
                this.secret = secret;
            }
        }

        /**
         * Carries only an appKey and is reached through getZhiyin, which returns null until
         * setZhiyin is called.
         */
        public static class Zhiyin implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }

        /**
         * Same shape as Zhiyin but a distinct type, stored in its own field, so setting one does
         * not affect the other.
         */
        public static class Lefty implements Serializable {
            private String appKey;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }
    }
}
