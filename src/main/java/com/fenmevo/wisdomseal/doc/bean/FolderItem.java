/*
 * Folder row in the file list. It is an expandable item whose children are FileInfo entries, with
 * a public title. getItemType returns the folder type, 0.
 */
package com.fenmevo.wisdomseal.doc.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 文件列表中的文件夹，子项为其中的文件
 */
public class FolderItem extends AbstractExpandableItem<FileInfo> implements MultiItemEntity {

    public String title;

    public FolderItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return ItemUiTypeEnum.ITEM_UI_TYPE_FOLDER.getItemUiType();
    }
}
