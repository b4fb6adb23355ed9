package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 文件列表的一行：图标、名称、说明
 */
public class FileViewHolder extends RecyclerView.ViewHolder {

    final ImageView icon;
    final TextView title;
    final TextView info;

    FileViewHolder(View itemView, ImageView icon, TextView title, TextView info) {
        super(itemView);
        this.icon = icon;
        this.title = title;
        this.info = info;
    }
}
