/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no
 * registry serves: the entity types this app uses.
 */
package com.chad.library.adapter.base.entity;

/**
 * 列表中可区分类型的一项
 */
public interface MultiItemEntity {
    int getItemType();
}
