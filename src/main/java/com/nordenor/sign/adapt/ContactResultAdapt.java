/*
 * Binds a flat list of IAllUsers to a ListView of contact search results, one row per user. Each
 * row shows the contact name after Xmlread.getFromBASE64StringUtf, with its first character in a
 * TextCircleView. Inflated rows keep a ViewHolder in their tag for reuse. A tap on the row layout
 * starts PeopleInfoActivity with that user under the "IAllUsers" extra.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contact.PeopleInfoActivity;
import com.nordenor.sign.data.IAllUsers;
import com.nordenor.sign.view.TextCircleView;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class ContactResultAdapt extends BaseAdapter{
    private Context context;
    private List<IAllUsers> iAllUsers;
    public ContactResultAdapt(Context context, List<IAllUsers> iAllUsers){
        this.context=context;
        this.iAllUsers=iAllUsers;
    }
    @Override
    public int getCount() {
        return this.iAllUsers.size();
    }
    @Override
    public Object getItem(int position) {
        return this.iAllUsers.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the order of the list does.
        return position;
    }
    private static class ViewHolder {
        TextCircleView headImg;
        TextView nameTv;
        RelativeLayout lineRelat;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root's XML layout width and height are not
            // turned into layout params at inflation.
            convertView=LayoutInflater.from(context).inflate(R.layout.contact_search_result_lv_item, null);
            viewHolder.headImg=convertView.findViewById(R.id.contact_search_result_lv_item_img_head);
            viewHolder.lineRelat = convertView.findViewById(R.id.contact_search_result_lv_item_relat);
            viewHolder.nameTv=convertView.findViewById(R.id.contact_search_result_lv_item_text_name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Final so the click listener created below captures this row's user; the listener is
        // replaced on each bind, so recycled rows follow their current item.
        final IAllUsers user=this.iAllUsers.get(position);
        // The initial is the first character of the decoded contact name; an empty name leaves it
        // blank.
        String name = Xmlread.getFromBASE64StringUtf(user.getiContactName());
        viewHolder.headImg.setTextCircle(name.isEmpty() ? "" : name.substring(0, 1));
        viewHolder.nameTv.setText(name);
        viewHolder.lineRelat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PeopleInfoActivity.class);
                intent.putExtra("IAllUsers", user);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
