/*
 * One node of an organisation tree: iChildOrgInfos holds child nodes of the same type and
 * iAllUsers holds the members. userSize and hasChild are stored values, not derived from the
 * lists. Java serialisation also needs the IAllUsers objects to be Serializable.
 */
package com.nordenor.sign.data;

import java.io.Serializable;
import java.util.List;

/** 下级机构 */
public class iChildOrg implements Serializable {

    private String officeId;
    private String orgName;
    private int userSize;
    private boolean hasChild;
    private List<IAllUsers> iAllUsers;
    private List<iChildOrg> iChildOrgInfos;

    public String getOfficeId() {
        return officeId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getUserSize() {
        return userSize;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public List<IAllUsers> getiAllUsers() {
        return iAllUsers;
    }

    public List<iChildOrg> getiChildOrgInfos() {
        return iChildOrgInfos;
    }
}
