/*
 * Lists purchasable packages, one row each, with the name, a struck-through original price, the
 * discounted price, count and validity text, and an optional recommendation badge. The constructor
 * fixes three user values, exist, day and isperson, which the buy button reads. For a type "1"
 * package the button may refuse with a toast; otherwise it opens OrderBuyActivity and passes the
 * package's details as intent extras. A row is inflated once and cached in a ViewHolder tag, and
 * no method replaces the list after construction.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.combopay.OrderBuyActivity;
import com.nordenor.sign.data.iProductPackageInfos;
import azt.com.tools.ToastTool;

import java.util.List;

public class CombobuyAdapter extends BaseAdapter {

    private Context context;
    private int exist;//是否用过免费套餐0是
    private int day; //已注册天数
    private int isperson; //1个人
    private List<iProductPackageInfos> iProductPackageInfoses;

    public CombobuyAdapter(Context context, List<iProductPackageInfos> iProductPackageInfoses, int exist, int day,int isperson) {
        this.context = context;
        this.iProductPackageInfoses = iProductPackageInfoses;
        this.exist = exist;
        this.day = day;
        this.isperson = isperson;
    }

    @Override
    public int getCount() {
        return iProductPackageInfoses.size();
    }

    @Override
    public Object getItem(int position) {
        return iProductPackageInfoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.combobuy_item,null);
            holder = new ViewHolder();
            holder.name_tv = convertView.findViewById(R.id.name_tv);
            holder.cost_tv = convertView.findViewById(R.id.cost_tv);
            holder.number_tv = convertView.findViewById(R.id.number_tv);
            holder.time_tv = convertView.findViewById(R.id.time_tv);
            holder.orig_tv = convertView.findViewById(R.id.orig_tv);
            holder.recommend_iv = convertView.findViewById(R.id.recommend_img);
            holder.buy_btn = convertView.findViewById(R.id.buy_btn);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final iProductPackageInfos info = iProductPackageInfoses.get(position);
        holder.name_tv.setText(info.getPackageName().toString());
        holder.orig_tv.setText(info.getOriginalCost()+"元");
        // OR-ing the strike flag into the current flags keeps the paint's other flags, and
        // repeating it on a recycled row changes nothing.
        holder.orig_tv.getPaint().setFlags(holder.orig_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.cost_tv.setText(info.getDiscountCost().toString()+"元");
        // A package time of "0" shows the unlimited count with the one-year validity text; any
        // other value is shown as a count with unlimited validity, so "100" shows 100 followed by
        // the times suffix.
        if("0".equals(info.getPackageTime().toString())){
            holder.number_tv.setText("可签章次数: "+"不限次");
            holder.time_tv.setText("有效期: "+"一年");
        }else {
            holder.number_tv.setText("可签章次数: "+info.getPackageTime().toString()+"次");
            holder.time_tv.setText("有效期: "+"无限制");
        }

        // Type "2" gets a badge only when the name equals that exact string, and type "1" always
        // gets the other drawable. Every other case hides the badge, which also clears a badge
        // left on a recycled row.
        if (info.getPackageType().equals("2")&&info.getPackageName().toString().equals("个人合同100次套餐")) {
            holder.recommend_iv.setVisibility(View.VISIBLE);
            holder.recommend_iv.setBackgroundResource(R.drawable.tuijian1);
        }else if (info.getPackageType().equals("1")) {
            holder.recommend_iv.setVisibility(View.VISIBLE);
            holder.recommend_iv.setBackgroundResource(R.drawable.tuijian);
        }else {
            holder.recommend_iv.setVisibility(View.GONE);
        }

        // The listener captures this row's info, so a tap buys the package bound by the latest
        // getView call for this row.
        holder.buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.getPackageType().equals("1")) {
                    // Refuses only when exist is 0 and day is above 30. With exist 0 and day 31
                    // the user gets a toast and no activity; with exist 0 and day 30 the purchase
                    // screen opens.
                    if (exist==0&&day>30) {
                        ToastTool.showToast(context,"用户已购买年套餐无需再次购买");
                    }else {
                        String type = info.getPackageType();
                        Intent intent = new Intent(context,OrderBuyActivity.class);
                        intent.putExtra("name",info.getPackageName().toString());
                        intent.putExtra("type",type);
                        // The cost extra keeps whatever type getDiscountCost returns, so
                        // OrderBuyActivity has to read it with the matching getter.
                        intent.putExtra("cost",info.getDiscountCost());
                        // Built from the package time plus a suffix, even when the time is "0".
                        intent.putExtra("body",info.getPackageTime().toString()+"次签约");
                        intent.putExtra("id",info.getProductPackageId());
                        intent.putExtra("isperson",isperson);
                        context.startActivity(intent);
                    }
                }else {
                    String type = info.getPackageType();
                    Intent intent = new Intent(context,OrderBuyActivity.class);
                    intent.putExtra("name",info.getPackageName().toString());
                    intent.putExtra("type",type);
                    intent.putExtra("cost",info.getDiscountCost());
                    intent.putExtra("body",info.getPackageTime().toString()+"次签约");
                    intent.putExtra("id",info.getProductPackageId());
                    intent.putExtra("isperson",isperson);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private TextView name_tv;
        private TextView cost_tv;
        private TextView number_tv;
        private TextView time_tv;
        private TextView orig_tv;
        private ImageView recommend_iv;
        private Button buy_btn;
    }
}
