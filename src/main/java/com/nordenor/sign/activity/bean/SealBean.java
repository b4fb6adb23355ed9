/*
 * Serializable data holder for one seal: three string fields (sealName, sealImg, sealType) and a
 * nested ImgPdiBean holding integer heightDpi and widthDpi, all reached through plain getters and
 * setters. Both classes implement Serializable, so a SealBean and its nested ImgPdiBean can be
 * written as one object graph.
 */
package com.nordenor.sign.activity.bean;

import java.io.Serializable;

public class SealBean implements Serializable {

    private String sealName;
    private String sealImg;
    private String sealType;
    /**
     * Stays null until setImgPdi is called.
     */
    private ImgPdiBean imgPdi;

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealImg() {
        return sealImg;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public ImgPdiBean getImgPdi() {
        return imgPdi;
    }

    public void setImgPdi(ImgPdiBean imgPdi) {
        this.imgPdi = imgPdi;
    }

    /**
     * Static nested class, so it can be created without a SealBean; both ints read 0 until set.
     */
    public static class ImgPdiBean implements Serializable {

        private int heightDpi;
        private int widthDpi;

        public int getHeightDpi() {
            return heightDpi;
        }

        public void setHeightDpi(int heightDpi) {
            this.heightDpi = heightDpi;
        }

        public int getWidthDpi() {
            return widthDpi;
        }

        public void setWidthDpi(int widthDpi) {
            this.widthDpi = widthDpi;
        }
    }
}
