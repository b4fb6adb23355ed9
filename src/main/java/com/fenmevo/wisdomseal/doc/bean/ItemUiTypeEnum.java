/*
 * Row types for the file list: folder is 0 and content is 1. FolderItem and FileInfo return these
 * codes from getItemType.
 */
package com.fenmevo.wisdomseal.doc.bean;

/**
 * 文件列表的项类型：文件夹、文件
 */
public enum ItemUiTypeEnum {
    ITEM_UI_TYPE_FOLDER(0),
    ITEM_UI_TYPE_CONTENT(1);

    private final int itemUiType;

    ItemUiTypeEnum(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    public int getItemUiType() {
        return itemUiType;
    }
}
