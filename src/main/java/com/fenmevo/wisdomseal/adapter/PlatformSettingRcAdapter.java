/*
 * Shows a list of PlatformSettingBean items in a RecyclerView. Each row's background is the
 * drawable resource the bean names, and row clicks go to an optional listener.
 */
package com.fenmevo.wisdomseal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.PlatformSettingBean;

import java.util.List;

public class PlatformSettingRcAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must be non-null; its size is the item count, and adapter positions index into it directly.
     */
    private List<PlatformSettingBean> beans;
    private OnItemClickListener listener;

    public PlatformSettingRcAdapter(Context context, List<PlatformSettingBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.platform_setting_rc_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlatformSettingBean bean = beans.get(position);
        // getImg() is used as a drawable resource id.
        holder.itemView.setBackground(context.getResources().getDrawable(bean.getImg()));
        // The position and bean are captured at bind time, so a click reports the values from that
        // row's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setOnItemClickListener is called are ignored.
                if(listener != null) {
                    listener.onClick(position, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View myView;

        public ViewHolder(View itemView) {
            super(itemView);
            myView = itemView;
            imageView = itemView.findViewById(R.id.setting_item_img);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position, PlatformSettingBean bean);
    }

}
