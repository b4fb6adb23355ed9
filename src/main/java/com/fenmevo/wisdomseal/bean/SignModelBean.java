/*
 * Holds five flags for which buttons the photo screen shows, each with a getter and a setter. The
 * no-argument constructor leaves all five false.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 印控台拍照界面的按钮显示状态
 */
public class SignModelBean implements Serializable {

    public SignModelBean() {
    }

    /**
     * The argument order differs from the field order: the second argument is showPhotoConfirmBtn
     * and the third is showPhotoBtn. Both are boolean, so swapping them at a call site swaps the
     * two buttons without a compile error.
     */
    public SignModelBean(boolean allShow, boolean showPhotoConfirmBtn, boolean showPhotoBtn,
                         boolean showSignFunctionBtn, boolean showBackBtn) {
        this.allShow = allShow;
        this.showPhotoBtn = showPhotoBtn;
        this.showPhotoConfirmBtn = showPhotoConfirmBtn;
        this.showSignFunctionBtn = showSignFunctionBtn;
        this.showBackBtn = showBackBtn;
    }

    /**
     * allShow is stored next to the four button flags. This class does not make it override or
     * combine with them.
     */
    private boolean allShow;
    private boolean showPhotoBtn;
    private boolean showPhotoConfirmBtn;
    private boolean showSignFunctionBtn;
    private boolean showBackBtn;

    public boolean getAllShow() {
        return allShow;
    }

    public void setAllShow(boolean allShow) {
        this.allShow = allShow;
    }

    public boolean getShowPhotoBtn() {
        return showPhotoBtn;
    }

    public void setShowPhotoBtn(boolean showPhotoBtn) {
        this.showPhotoBtn = showPhotoBtn;
    }

    public boolean getShowPhotoConfirmBtn() {
        return showPhotoConfirmBtn;
    }

    public void setShowPhotoConfirmBtn(boolean showPhotoConfirmBtn) {
        this.showPhotoConfirmBtn = showPhotoConfirmBtn;
    }

    public boolean getShowSignFunctionBtn() {
        return showSignFunctionBtn;
    }

    public void setShowSignFunctionBtn(boolean showSignFunctionBtn) {
        this.showSignFunctionBtn = showSignFunctionBtn;
    }

    public boolean getShowBackBtn() {
        return showBackBtn;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }
}
