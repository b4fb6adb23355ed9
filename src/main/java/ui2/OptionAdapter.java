/*
 * Adapter that lists QqtBean entries by name and value and marks which row is highlighted and
 * checked. The constructor reads the configured platform URL from preferences (key "ipConfig",
 * falling back to the default URL), and bindItem compares each row's value with it to show a
 * status tag. Three pieces of state drive the highlight: selectedIndex, defaultSelected and
 * allDeselected. setItems, clearSelection, setSelectedIndex and a row tap change them, and each
 * setter calls notifyDataSetChanged so every row is redrawn. Button and row taps are passed to the
 * OptionClickListener, which must be set before any tap.
 */
package ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.DefaultUrlProvider;
import app.util.StringUtil;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.QqtBean;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.PrefsStore;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List items;
    public OptionClickListener clickListener;
    private int selectedIndex;
    private boolean allDeselected = false;
    private boolean defaultSelected = true;
    private String baseUrl;

    public OptionAdapter(Context context, List data) {
        this.context = context;
        this.items = data;
        //获取自定义平台ip信息
        baseUrl = PrefsStore.getString(context, "ipConfig");
        if (baseUrl.isEmpty()) {
            baseUrl = DefaultUrlProvider.getDefaultUrl();
        }
        AppLog.logDebug("platformUrl：" + baseUrl);
    }

    /**
     * Returns null when the list is null or empty, or when the lookup throws, for example when
     * selectedIndex is past the end of a shorter list given to setItems.
     */
    public QqtBean getSelectedItem() {
        try {
            if (items != null && items.size() > 0) {
                return (QqtBean) items.get(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logInfo("getSelectItem Exception:" + e);
        }
        return null;
    }

    public void bindItem(OptionAdapter.OptionViewHolder optionViewHolder, int position) {

        final QqtBean item = (QqtBean) items.get(position);

        optionViewHolder.nameView.setText(item.getName());

        // All spaces are removed before the value is displayed and compared, so "a b" shows as
        // "ab".
        String value = item.getValue().replace(" ", "");
        optionViewHolder.valueView.setText(value);
        AppLog.logDebug("value：" + value + " status:" + value.equals(baseUrl));
        //获取当前项是否为系统配置项。
        if (!StringUtil.isEmpty(baseUrl) && (value.equalsIgnoreCase(baseUrl) || value.trim() == baseUrl)
                || value.contains(baseUrl)) {
            AppLog.logDebug("=============true==========");
            optionViewHolder.statusText.setVisibility(View.VISIBLE);
            optionViewHolder.checkBox.setVisibility(View.VISIBLE);
            // While defaultSelected is true (after construction or setItems), the configured row
            // is highlighted whatever selectedIndex is; after the first row tap, the highlight
            // follows selectedIndex.
            if (defaultSelected) {
                optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_selected));
            } else {
                if (selectedIndex == position) {
                    optionViewHolder.checkBox.setVisibility(View.VISIBLE);
                    optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_selected));
                } else {
                    optionViewHolder.checkBox.setVisibility(View.INVISIBLE);
                    optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_normal));
                }
            }
        } else {
            if (selectedIndex == position) {
                optionViewHolder.checkBox.setVisibility(View.VISIBLE);
                optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_selected));
            } else {
                optionViewHolder.checkBox.setVisibility(View.INVISIBLE);
                optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_normal));
            }
            optionViewHolder.statusText.setVisibility(View.GONE);
        }
        // clearSelection overrides every branch above, leaving no row highlighted until setItems
        // or a row tap clears the flag.
        if (allDeselected) {
            optionViewHolder.rootLayout.setBackground(context.getDrawable(R.drawable.bg_rectangle_normal));
            optionViewHolder.checkBox.setVisibility(View.INVISIBLE);
        }

        //设置按钮点击事件
        optionViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickFilter throttles edit and delete taps, but row taps are not filtered.
                if (!ClickFilter.isClickAllowed()) {
                    return;
                }
                // The handlers pass the position captured when the row was bound.
                clickListener.onEdit(position);
            }
        });
        optionViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickFilter.isClickAllowed()) {
                    return;
                }
                clickListener.onRemove(position);
            }
        });
        optionViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap only clears the flags; selectedIndex changes only through
                // setSelectedIndex, which also redraws the list.
                defaultSelected = false;
                allDeselected = false;
                clickListener.onSelect(position);
            }
        });
    }

    /**
     * Child views are looked up once per inflated row and reused on every rebind.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView valueView;
        private final View deleteButton;
        private final View editButton;
        private final TextView statusText;
        private final View iconView;
        private final CheckBox checkBox;
        private final LinearLayout rootLayout;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView_name);
            valueView = itemView.findViewById(R.id.textView_url);
            deleteButton = itemView.findViewById(R.id.button_delete);
            editButton = itemView.findViewById(R.id.button_edit);
            statusText = itemView.findViewById(R.id.tag_status);
            iconView = itemView.findViewById(R.id.iconImageView);
            checkBox = itemView.findViewById(R.id.checkbox);
            rootLayout = itemView.findViewById(R.id.itemRootLayout);
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_home_item, parent, false);

        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so items must not be null here.
        return items.size();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        AppLog.logInfo("============optionIndex===========:" + selectedIndex);
        // A full redraw is needed because both the old and the new selected rows change their
        // look.
        notifyDataSetChanged();
    }

    public void setClickListener(OptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Resets both flags, so the configured row is highlighted again; selectedIndex is kept as it
     * was.
     */
    public void setItems(List data) {
        this.items = data;
        this.allDeselected = false;
        this.defaultSelected = true;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        this.allDeselected = true;
        notifyDataSetChanged();
    }

    public interface OptionClickListener {
        void onEdit(int position);

        void onSelect(int position);

        void onRemove(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates OptionViewHolder.
        bindItem((OptionViewHolder) holder, position);
    }
}
