/*
 * Draws a breadcrumb path of folder names in a horizontally scrolling TextView. Each name is a
 * blue clickable span, and the names are joined by gray " > " separators. A linked list of id/name
 * pairs mirrors the text in the same order, so the list's last entry matches the text's tail.
 * append and backParent change both the list and the text together. Tapping an earlier name pops
 * entries until that name is last, then reports the folder id and the pop count to the registered
 * listener.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;

import java.util.LinkedList;

public class LevelNavigateView extends LinearLayout {
    /* 正常字符的颜色 */
    private final static int TEXT_GRAY_COLOR = Color.parseColor("#868686");
    /* 被点击字符串的颜色 */
    private final static int TEXT_BLUE_COLOR = Color.parseColor("#3585FF");
    /* 路径中的分隔符 */
    private final static String DIV_STR = " > ";

    private HorizontalScrollView hsView;
    private TextView mTextView;

    private OnItemClickListener mListener;
    /** 存储路径结点 */
    private LinkedList<PathItem> pathItemList;

    /**
     * Only calls the superclass; the inflated views and the path list are created by the
     * two-argument constructor alone.
     */
    public LevelNavigateView(final Context context) {
        super(context);
    }

    public LevelNavigateView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view (attachToRoot true), so the lookups below search its
        // inflated children.
        final View v = LayoutInflater.from(context).inflate(R.layout.level_navigate_view, this, true);
        hsView = v.findViewById(R.id.path_hs);
        mTextView = v.findViewById(R.id.path_tv);
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // path names would not react to clicks.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses, so they trigger nothing further on the path text.
        mTextView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        pathItemList = new LinkedList<PathItem>();
    }

    /**
     * 初始化根目录
     */
    public void initRoot(String rootName) {
        // The root entry gets id -1 and no leading separator, unlike entries added by append.
        mTextView.append(createSpannableString(-1, rootName));
        pathItemList.addLast(new PathItem(-1, rootName));
    }

    private class PathItem {
        private long id; // 文件夹的id
        private String text; // item的文字

        private PathItem(final long id, final String text) {
            this.id = id;
            this.text = text;
        }

    }

    /**
     * 设置监听对象
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 定义单击某item返回到相应路径后所需操作的回调接口
     *
     */
    public interface OnItemClickListener {
        void onClick(long id, int backPathItemNumToRoot);
    }

    /**
     * 自定义点击文件目录路径上Item的类，向LevelNavigateView.this.mListener 传递相应的文件夹id
     */
    private class MyClickableSpan extends ClickableSpan {
        private long id; // 文件夹的id

        MyClickableSpan(final long id) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) { // 取消下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(final View widget) {
            // Counts how many levels are removed. For example, with the path Root(-1) > A(5) >
            // B(7), tapping A pops B once, so num is 1 and the listener gets onClick(5, 1).
            int num = 0;

            // Pops from the end until the last entry's id matches, so with repeated ids the match
            // nearest the end wins.
            while (pathItemList.getLast().id != id) {
                backParent();
                num++;
            }

            if (LevelNavigateView.this.mListener != null) {
                // Tapping the name that is already last pops nothing and sends no callback.
                if (num > 0) {
                    LevelNavigateView.this.mListener.onClick(id, num);
                }
            }

        }

    }

    /**
     * 添加一个单击后返回所需的路径
     *
     * @param text
     *            路径节点的文字
     */
    public void append(final long id, final String text) {
        // The separator goes before the name, which backParent relies on when it strips the name
        // plus the separator from the end.
        mTextView.append(appendGray(DIV_STR));
        mTextView.append(createSpannableString(id, text));

        pathItemList.addLast(new PathItem(id, text));
        // Posts the scroll with a 100 ms delay so it runs later on the UI thread, bringing the
        // newest name to the right edge.
        hsView.postDelayed(new Runnable() { // 延迟后滚动到最右边
                    @Override
                    public void run() {
                        hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }, 100);

    }

    /**
     * 设置分隔符文字的颜色
     */
    public SpannableString appendGray(final String str) {
        SpannableString spn = new SpannableString(str);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(TEXT_GRAY_COLOR);
        spn.setSpan(graySpan, 0, spn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spn;
    }

    /**
     * 后退到上一级，移除最后一个路径节点
     */
    public void backParent() {
        // Removes the last entry and trims its name length plus the separator length from the
        // text. For example, "Root > Docs" is 11 characters, and 11 - 4 - 3 = 4 leaves "Root".
        PathItem backItem = pathItemList.removeLast(); // 清除最后一个被选中文件夹的信息
        int lastNamelen = backItem.text.length(); // 存储最后一个的字符串长度
        final CharSequence seq = mTextView.getText();
        mTextView.setText(seq.subSequence(0, seq.length() - lastNamelen - DIV_STR.length()));
    }

    /**
     * 创建可以单击的spannablestring
     */
    private SpannableString createSpannableString(final long id, final String name) {
        SpannableString spanstr = new SpannableString(name);
        // The click span carries the folder id, so a tap can find this entry in pathItemList by
        // id.
        MyClickableSpan clickSpan = new MyClickableSpan(id);
        spanstr.setSpan(clickSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blueColor = new ForegroundColorSpan(TEXT_BLUE_COLOR);
        spanstr.setSpan(blueColor, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanstr;
    }
}
