package listener;

/**
 * 弹窗按钮点击回调，position 为按钮序号
 */
public interface AlertActionListener {
    void onItemClick(Object o, int position);
}
