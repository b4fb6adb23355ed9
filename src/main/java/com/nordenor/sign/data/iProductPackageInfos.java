/*
 * Read-only record of a purchasable package. The prices (originalCost, discountCost) and
 * packageTime are Strings, so any arithmetic or comparison on them needs parsing first.
 */
package com.nordenor.sign.data;

/** 可购买的套餐 */
public class iProductPackageInfos {

    private String productPackageId;
    private String packageName;
    private String packageType;
    private String packageTime;
    private String originalCost;
    private String discountCost;

    public String getProductPackageId() {
        return productPackageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getPackageTime() {
        return packageTime;
    }

    public String getOriginalCost() {
        return originalCost;
    }

    public String getDiscountCost() {
        return discountCost;
    }
}
