/*
 * Receives the current selection as two raw lists, one of URIs and one of paths.
 */
package listener;

import java.util.List;

/**
 * 图片选择器选中项变化回调：选中的 Uri 和路径
 */
public interface SelectionListener {
    void onSelected(List uriList, List pathList);
}
