/*
 * Feeds an ExpandableListView with a two-level contact directory. Each group is an iChildOrg from
 * the constructor's list, and its children are the IAllUsers from that org's getiAllUsers(). Group
 * rows show the org name, and child rows show the contact name and its first character; both names
 * are passed through Xmlread.getFromBASE64StringUtf. Rows are reused through holder objects stored
 * in each view's tag. Tapping a child row opens PeopleInfoActivity with that user under the
 * "IAllUsers" extra.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contact.PeopleInfoActivity;
import com.nordenor.sign.data.IAllUsers;
import com.nordenor.sign.data.iChildOrg;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class ContactExpandlistAdapt extends BaseExpandableListAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<iChildOrg> data;
    /**
     * Keeps the caller's list by reference and builds the inflater once from the context, so every
     * row inflation reuses it.
     */
    public ContactExpandlistAdapt(Context context,List<iChildOrg> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The child count is the size of that org's user list; getChild and getChildView index the
        // same list, so counts and lookups stay in step.
        return data.get(groupPosition).getiAllUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return data.get(groupPosition).getiAllUsers().get(childPosition);
    }

    /**
     * Ids are plain positions; a child id is its index within its group, so children in different
     * groups share ids.
     */
    @Override
    public long getGroupId(int groupPosition) {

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
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder hold;
        // A row is inflated only when the list offers no recycled view; the holder caches the
        // subviews in the tag, so later binds skip findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.contact_expendlist_group, null);
            hold = new GroupHolder();
            hold.txt = convertView.findViewById(R.id.contact_expendlist_tx_right);
            hold.img = convertView.findViewById(R.id.contact_expendlist_img_left);
            hold.touch_rl = convertView.findViewById(R.id.touch_rl);
            convertView.setTag(hold);
        }else{
            hold = (GroupHolder) convertView.getTag();
        }
        // The org name goes through Xmlread.getFromBASE64StringUtf before display; a recycled
        // group row has its text overwritten here, so no earlier org name stays on screen.
        String orgNameT = Xmlread.getFromBASE64StringUtf(data.get(groupPosition).getOrgName());
        hold.txt.setText(orgNameT);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.people_item, null);
            holder = new ItemHolder();
            holder.personal_img_head = convertView.findViewById(R.id.personal_img_head);
            holder.personal_name = convertView.findViewById(R.id.personal_name);
            holder.touch_ll=convertView.findViewById(R.id.touch_ll);
            convertView.setTag(holder);
        }else{
            holder = (ItemHolder) convertView.getTag();
            
        }
        // Every child element must be an IAllUsers. It is final so the click
        // listener below can capture it.
        final IAllUsers user = data.get(groupPosition).getiAllUsers().get(childPosition);
        String name = Xmlread.getFromBASE64StringUtf(user.getiContactName());
        // The first character of the decoded name becomes the avatar text; an empty name leaves it
        // blank.
        holder.personal_img_head.setText(name.isEmpty() ? "" : name.substring(0,1));
        holder.personal_name.setText(name);
        // A new listener is set on every bind and replaces the one from the row's earlier use, so
        // a recycled row opens the user it now shows.
        holder.touch_ll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PeopleInfoActivity.class);
                // The user object itself is put in the intent, so IAllUsers has to be a type that
                // putExtra accepts, such as Serializable or Parcelable.
                intent.putExtra("IAllUsers", user);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Holder for group rows; one is created per inflated group view and fetched again through
     * getTag on reuse.
     */
    class GroupHolder{
        private TextView txt;
        private ImageView img;
        private RelativeLayout touch_rl;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Holder for child rows, filled once per inflated view and reused through its tag.
     */
    class ItemHolder{
        private TextView personal_name;
        private TextView personal_img_head;
        private LinearLayout touch_ll;
    }
}
