/*
 * Plain holder pairing a display name and its sort letters with an IAllUsers record; it does no
 * sorting or letter calculation itself.
 */
package com.nordenor.sign.tool;

import com.nordenor.sign.data.IAllUsers;

/** 按拼音首字母排序的联系人 */
public class SortModel {

    private String name;
    private String sortLetters;
    private IAllUsers iAllUsers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public IAllUsers getIAllUsers() {
        return iAllUsers;
    }

    public void setIAllUsers(IAllUsers iAllUsers) {
        this.iAllUsers = iAllUsers;
    }
}
