/*
 * Binds a list of SortModel entries to an alphabetically sectioned contact ListView. For each row,
 * getSectionForPosition takes the first character of the entry's sort letters.
 * getPositionForSection then finds the first row whose uppercased first character matches, and
 * only that row shows the letter header and divider. Entries whose IAllUsers.getIsOrg() is not "0"
 * are drawn as a person with a name and an initial circle; those equal to "0" are drawn as an org
 * row with logo and org name. updateListView swaps in a new list, and a tap opens
 * PeopleInfoActivity with the entry's IAllUsers.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contact.PeopleInfoActivity;
import com.nordenor.sign.tool.SortModel;
import com.nordenor.sign.view.TextCircleView;

import java.util.List;

public class ContactUserAdapt extends BaseAdapter {
    private Context context;
    private List<SortModel> peopelInfos = null;
    public ContactUserAdapt(Context context,List<SortModel> peopelInfos){
        this.context=context;
        this.peopelInfos=peopelInfos;
    }
    /**
     * Replaces the list by reference, then calls notifyDataSetChanged so the ListView queries
     * getCount again and rebinds the visible rows.
     */
    public void updateListView(List<SortModel> peopelList){
        this.peopelInfos=peopelList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.peopelInfos.size();
    }
    @Override
    public Object getItem(int position) {
        return this.peopelInfos.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    private static class ViewHolder {
        TextView tvLetter;
        RelativeLayout lineRelat;
        RelativeLayout linRelat;
        TextCircleView headImg;
        TextView tvTitle;
        ImageView org_logo;
        TextView org_name;
        
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SortModel mContent = peopelInfos.get(position);
        if (convertView==null) {
            viewHolder = new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.contact_user_lv_item_sort, null);
            viewHolder.tvTitle = convertView.findViewById(R.id.contact_user_lv_item_text_name);
            viewHolder.tvLetter = convertView.findViewById(R.id.contact_user_lv_item_text_catalog);
            viewHolder.lineRelat = convertView.findViewById(R.id.contact_user_relat_item_line);
            viewHolder.headImg=convertView.findViewById(R.id.contact_user_lv_item_img_head);
            viewHolder.linRelat=convertView.findViewById(R.id.contact_user_lv_item_relat);
            viewHolder.org_logo=convertView.findViewById(R.id.contact_user_lv_item_img_head_org);
            viewHolder.org_name=convertView.findViewById(R.id.contact_user_lv_item_text_name_org);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        final SortModel peopelInfo=this.peopelInfos.get(position);
        // Example with sort letters "A", "A", "B" at positions 0 to 2: position 1 gives section
        // 65, the first match is position 0, and 1 differs from 0, so its header is hidden.
        // Positions 0 and 2 are each the first of their letter and show it.
        int section = getSectionForPosition(position);
        if (position==getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.lineRelat.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.lineRelat.setVisibility(View.GONE);
        }
        // Both branches set every visibility because a recycled row may have shown the other kind
        // of entry before.
        if (!peopelInfo.getIAllUsers().getIsOrg().equals("0")) {
            viewHolder.org_name.setVisibility(View.GONE);
            viewHolder.org_logo.setVisibility(View.GONE);
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.headImg.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(peopelInfo.getName());
            // An empty name leaves the initial blank.
            viewHolder.headImg.setTextCircle(peopelInfo.getName().isEmpty() ? "" : peopelInfo.getName().substring(0, 1));
        }else{
            viewHolder.org_name.setVisibility(View.VISIBLE);
            viewHolder.org_logo.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setVisibility(View.GONE);
            viewHolder.headImg.setVisibility(View.GONE);
            viewHolder.org_name.setText(peopelInfo.getName());
        }
        // The listener reads peopelInfo, captured at bind time, so the click opens the entry this
        // row was last bound to.
        viewHolder.linRelat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PeopleInfoActivity.class);
                intent.putExtra("IAllUsers", peopelInfo.getIAllUsers());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Returns the first character as its char code; for example, 'B' gives 66. An empty sort
     * string makes charAt(0) throw.
     */
    public int getSectionForPosition(int position) {
        return peopelInfos.get(position).getSortLetters().charAt(0);
    }
    /**
     * A linear scan from the top that runs for each getView call. It returns the first index whose
     * uppercased first character equals section, or -1 when none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = peopelInfos.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

}
