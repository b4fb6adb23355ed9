/*
 * RecyclerView adapter that shows each PlatformSettingBean as a tile whose background is the
 * bean's drawable. Tapping a tile reports its position and bean to an optional
 * PlatformClickListener. The listener can be set at any time, because each click reads the field
 * when it happens.
 */
package ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.PlatformSettingBean;

import java.util.List;

public class PlatformAdapter extends RecyclerView.Adapter {
    private Context context;
    private List platforms;

    public void setPlatformListener(PlatformClickListener platformListener) {
        this.platformListener = platformListener;
    }

    private PlatformClickListener platformListener;

    public PlatformAdapter(Context context, List platformSettingBeans) {
        this.context = context;
        this.platforms = platformSettingBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_platform_list, parent, false);
        return new PlatformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list is untyped, so each element is cast to PlatformSettingBean; any other element
        // type fails here.
        final PlatformSettingBean platformSetting = (PlatformSettingBean) platforms.get(position);
        // getImg is used as a drawable resource id for the whole item's background, not for the
        // iconView child.
        holder.itemView.setBackground(context.getResources().getDrawable(platformSetting.getImg()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored, not failed.
                if (null != platformListener) {
                    platformListener.onPlatformClick(position, platformSetting);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    /**
     * PlatformAdapter的ViewHolder
     */
    static class PlatformViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as itemView; onBindViewHolder does not read these fields.
         */
        View itemRoot;
        ImageView iconView;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            iconView = itemView.findViewById(R.id.platform_icon);
        }
    }

    public interface PlatformClickListener {
        void onPlatformClick(int position, PlatformSettingBean platformSettingBean);
    }
}
