/*
 * Wraps a reply carrying a list of seals; isSuccess needs the inherited check to pass and a
 * non-null list with at least one entry, so empty lists fail.
 */
package com.fenmevo.sdk.bean;

import java.util.ArrayList;

public class SealBaseBean extends BaseBean {

    private ArrayList<YXDSealData> data; //是印文集合

    public ArrayList<YXDSealData> getData() {
        return data;
    }

    public void setData(ArrayList<YXDSealData> data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        if (super.isSuccess()){
            if (getData() != null && getData().size()>0){
                return true;
            }
        }
        return false;
    }

}
