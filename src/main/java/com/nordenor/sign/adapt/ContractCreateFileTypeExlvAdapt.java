/*
 * Supplies a two-level ExpandableListView for choosing a contract file type. Each group is a
 * ContractCreatFileTypeBean, shown by its fileMainType text, and its children are the entries of
 * its fileChileType list. Child rows show String.valueOf of each entry on a fixed framed
 * background. Group and child views are recycled through holder objects in their tags. The adapter
 * attaches no click listeners, and isChildSelectable returns true so child taps reach the list's
 * child-click callback.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.data.ContractCreatFileTypeBean;

import java.util.List;

public class ContractCreateFileTypeExlvAdapt extends BaseExpandableListAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<ContractCreatFileTypeBean> datas;

    public ContractCreateFileTypeExlvAdapt(Context context, List<ContractCreatFileTypeBean> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the fileChileType field directly, while getChild goes through getFileChileType();
        // both must refer to the same list for counts and lookups to agree.
        return datas.get(groupPosition).fileChileType.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getFileChileType().get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so the same child id repeats across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupHolder hold;
        // Inflates only when there is no recycled group view; the holder in the tag caches the
        // title and image lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contract_creat_choose_type_adapter_group, null);
            hold = new GroupHolder();
            hold.file_main_name = convertView.findViewById(R.id.file_expandlv_group_tv);
            hold.right_img = convertView.findViewById(R.id.file_expandlv_group_img);
            convertView.setTag(hold);
        } else {
            hold = (GroupHolder) convertView.getTag();
        }
        // The group title is the bean's fileMainType field, shown as stored.
        String filrMainTypeName = datas.get(groupPosition).fileMainType;
        hold.file_main_name.setText(filrMainTypeName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.contract_creat_choose_type_adapter_child, null);
            holder.file_child_frame = convertView
                    .findViewById(R.id.file_expandlv_child_lin);
            holder.file_child_name = convertView
                    .findViewById(R.id.file_expandlv_child_tv);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();

        }
        // The background is set on every bind, so every child row, new or recycled, gets the same
        // frame drawable.
        holder.file_child_frame.setBackgroundResource(R.drawable.yqt_frame_hollow_black_gray);
        // String.valueOf turns a null entry into the text "null" instead of throwing.
        holder.file_child_name.setText(String.valueOf(getChild(groupPosition, childPosition)));
        return convertView;
    }

    class GroupHolder {
        private TextView file_main_name;
        private ImageView right_img;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for child rows, reused through the view tag.
     */
    class ChildHolder {
        private TextView file_child_name;
        private LinearLayout file_child_frame;
    }
}
