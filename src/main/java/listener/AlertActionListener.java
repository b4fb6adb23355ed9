package listener;

import com.bigkoo.alertview.OnItemClickListener;

/**
 * 弹窗按钮点击回调，position 为按钮序号（AlertView 与 AlertViewLand 共用）
 */
public interface AlertActionListener extends OnItemClickListener {
}
