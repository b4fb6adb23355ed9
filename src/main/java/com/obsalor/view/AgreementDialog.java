/*
 * Builds a custom two-button dialog from a fixed layout. Builder collects a title, a message or a
 * custom content view, and left and right button labels with listeners through chained setters.
 * The resource-id overloads resolve text through the context at call time. dialogCreate inflates
 * the layout into a dialog with the Dialog style and fills the views. It hides any button without
 * a label and forwards clicks to the listeners along with the dialog. Setters take effect only if
 * called before dialogCreate.
 */
package com.obsalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;

/**
 * 自定义提示框主控规则类
 *
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    /**
     * The themed constructor is the one dialogCreate uses, with the Dialog style resource.
     */
    public AgreementDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the dialog's settings until dialogCreate; every setter returns this builder so calls
     * can be chained.
     */
    public static class Builder {
        /**
         * Used for resource lookups in the int overloads and for the layout inflater, so it must
         * be non-null.
         */
        private Context context;
        private String title;
        private String message;
        private String leftButtonText;
        private String rightButtonText;
        private OnClickListener leftButtonClickListener;
        private OnClickListener rightButtonClickListener;
        /**
         * Only used when message is null; a set message takes precedence.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * <p>Description:提示内容 </p>
         *
         * @param message
         * @return Builder
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * <p>Description:提示字符串 </p>
         *
         * @param message
         * @return Builder
         */
        public Builder setMessage(int message) {
            // The resource must be plain text: getText returns a CharSequence, and a styled
            // resource is not a String, so the cast would throw ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * <p>Description:提示标题 </p>
         *
         * @param title
         * @return Builder
         */
        public Builder setTitle(int title) {
            // Follows the same plain-text rule as setMessage(int) because of the same String cast.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * <p>Description:提示标题 </p>
         *
         * @param title
         * @return Builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * <p>Description:左边按钮 </p>
         *
         * @param leftButtonText                左边按钮
         * @param leftButtonClickListener    左边按钮点击事件
         * @return Builder
         */
        public Builder setLeftButton(int leftButtonText,
                                     OnClickListener leftButtonClickListener) {
            // The listener may be null; then the button shows its label but does nothing on click.
            this.leftButtonText = (String) context.getText(leftButtonText);
            this.leftButtonClickListener = leftButtonClickListener;
            return this;
        }

        /**
         * <p>Description:左边按钮 </p>
         *
         * @param leftButtonText                左边按钮
         * @param leftButtonClickListener    左边按钮点击事件
         * @return Builder
         */
        public Builder setLeftButton(String leftButtonText,
                                     OnClickListener leftButtonClickListener) {
            this.leftButtonText = leftButtonText;
            this.leftButtonClickListener = leftButtonClickListener;
            return this;
        }

        /**
         * <p>Description: 右边按钮 </p>
         *
         * @param rightButtonText                右边按钮
         * @param rightButtonClickListener        右边按钮点击事件
         * @return Builder
         */
        public Builder setRighteButton(int rightButtonText,
                                       OnClickListener rightButtonClickListener) {
            // Same rules as setLeftButton: a String-castable resource and an optional listener.
            this.rightButtonText = (String) context.getText(rightButtonText);
            this.rightButtonClickListener = rightButtonClickListener;
            return this;
        }

        /**
         * <p>Description: 右边按钮 </p>
         *
         * @param rightButtonText                右边按钮
         * @param rightButtonClickListener        右边按钮点击事件
         * @return Builder
         */

        public Builder setRighteButton(String rightButtonText,
                                       OnClickListener rightButtonClickListener) {
            this.rightButtonText = rightButtonText;
            this.rightButtonClickListener = rightButtonClickListener;
            return this;
        }

        /**
         * 创建主体Dialog
         * @return AgreementDialog
         */
        public AgreementDialog dialogCreate() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 填充器
            // Declared final so the click handlers below can pass this same dialog to the
            // listeners.
            final AgreementDialog dialog = new AgreementDialog(context, R.style.Dialog);// 创建自定义样式dialog

            // main layout
            View layout = inflater.inflate(R.layout.dialog_risk_clause_layout,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // A null label hides the left button; a label without a listener leaves it visible but
            // unwired.
            if (leftButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_left))
                        .setText(leftButtonText);
                if (leftButtonClickListener != null) {
                    layout.findViewById(R.id.btn_left).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The left button reports BUTTON_POSITIVE and the right
                                    // BUTTON_NEGATIVE, so one shared listener can tell them apart
                                    // by its which argument.
                                    leftButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
                layout.findViewById(R.id.btn_left).setVisibility(View.GONE);
            }
            if (rightButtonText != null) {
                ((TextView) layout.findViewById(R.id.btn_right))
                        .setText(rightButtonText);
                if (rightButtonClickListener != null) {
                    layout.findViewById(R.id.btn_right).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    rightButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.btn_right).setVisibility(
                        View.GONE);
            }
            // message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((RelativeLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((RelativeLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Runs after all views are filled; the message branch above wins when both message and
            // contentView are set, and with neither, the content area keeps what the layout
            // inflates.
            dialog.setContentView(layout);
            // Returned unshown; the caller decides when to call show().
            return dialog;
        }
    }
}
