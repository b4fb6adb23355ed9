/*
 * Fills the purchased-package list with one card per MycomboInfo, showing name, start time, a
 * background banner and three usage counters. getView branches on the package type string. Type
 * "2" and any unmatched type show total, used and remaining counts taken from the bean. Types "1"
 * and "3" show a fixed unlimited text with dashes, and type "3" also rewrites the info line with a
 * suffix. A row is inflated once, and its views are cached in a ViewHolder stored as the tag.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.data.MycomboInfo;

import java.util.List;

public class ComboAdapter extends BaseAdapter{

    private Context context;
    private List<MycomboInfo> mycomboInfoList;

    public ComboAdapter(Context context, List<MycomboInfo> mycomboInfoList){
        this.context = context;
        this.mycomboInfoList = mycomboInfoList;
    }

    /**
     * Swaps in the given list by reference and redraws.
     */
    public void updateListView(List<MycomboInfo> mycomboInfoList){
        this.mycomboInfoList = mycomboInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mycomboInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mycomboInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mycombo_item,null);
            holder = new ViewHolder();
            holder.combo_name = convertView.findViewById(R.id.combo_name);
            holder.combo_info = convertView.findViewById(R.id.combo_info);
            holder.combo_starttime = convertView.findViewById(R.id.combo_starttime);
            holder.total_tv = convertView.findViewById(R.id.total_tv);
            holder.used_tv = convertView.findViewById(R.id.used_tv);
            holder.surplus_tv = convertView.findViewById(R.id.surplus_tv);
            holder.backgroud_rl = convertView.findViewById(R.id.backgroud_rl);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch below sets the name, the banner and all three counters, so a recycled card
        // never keeps values from a package of another type.
        MycomboInfo mycomboInfo = mycomboInfoList.get(position);
        String type = mycomboInfo.getPackageType();
        // Set first for every type, and type "3" overwrites it later; for a package named "A" of
        // type "3", the info line becomes "A", a comma, then the suffix.
        holder.combo_info.setText(mycomboInfo.getPackageName().toString());
        holder.combo_starttime.setText(mycomboInfo.getStartTime().toString());
        // Comparing against the literal means a null type does not throw here; it matches no
        // branch and falls through to the last one.
        if("2".equals(type)){
            holder.combo_name.setText(mycomboInfo.getPackageName().toString() + "-" + "限次套餐");
            holder.backgroud_rl.setBackgroundResource(R.drawable.banner_taocang2);
            holder.total_tv.setText(mycomboInfo.getPackageTime().toString());
            holder.used_tv.setText(mycomboInfo.getUsed().toString());
            holder.surplus_tv.setText(mycomboInfo.getNotUsed().toString());
        }else if("1".equals(type)){
            holder.combo_name.setText(mycomboInfo.getPackageName().toString() + "-" + "限年套餐");
            holder.backgroud_rl.setBackgroundResource(R.drawable.banner_taocang1);
            holder.total_tv.setText("不限次数");
            holder.used_tv.setText("--");
            holder.surplus_tv.setText("--");
        }else if("3".equals(type)){
            holder.combo_name.setText(mycomboInfo.getPackageName().toString() + "-" + "限年套餐");
            holder.combo_info.setText(mycomboInfo.getPackageName().toString() + "," + "不支持移动端使用");
            holder.backgroud_rl.setBackgroundResource(R.drawable.banner_taocang1);
            holder.total_tv.setText("不限次数");
            holder.used_tv.setText("--");
            holder.surplus_tv.setText("--");
        }else {
            holder.combo_name.setText(mycomboInfo.getPackageName().toString() + "-" + "免费套餐");
            holder.backgroud_rl.setBackgroundResource(R.drawable.banner_taocang2);
            holder.total_tv.setText(mycomboInfo.getPackageTime().toString());
            holder.used_tv.setText(mycomboInfo.getUsed().toString());
            holder.surplus_tv.setText(mycomboInfo.getNotUsed().toString());
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView combo_info,combo_name,combo_starttime,total_tv,used_tv, surplus_tv;
        private RelativeLayout backgroud_rl;
    }

}
