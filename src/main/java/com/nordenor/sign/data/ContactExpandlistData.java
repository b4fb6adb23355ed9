package com.nordenor.sign.data;

/** 联系人分组中的一项 */
public class ContactExpandlistData {
}
