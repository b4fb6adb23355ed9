/*
 * Binds seal data to rows that show a name, a related name and one action label, and reports
 * clicks to a single listener with an action code. setDetailMode switches both the label and the
 * code the action text sends, then rebinds every row. Both codes are read at bind time.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.bean.YXDSealData;

import java.util.ArrayList;
import java.util.List;

import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

/**
 * The user's seals. Action codes to the listener: 1 from the row's "申请设备印章" (apply for a
 * device seal), 2 from its "签章" in detail mode, 3 from a tap on the row.
 */
public class SealListAdapter extends RecyclerView.Adapter<SealListAdapter.SealViewHolder> {
    private final Context context;
    private final List<YXDSealData> seals;
    private boolean detailMode;
    private OnSealClickListener listener;

    public interface OnSealClickListener {
        void onItemClick(View view, YXDSealData seal, int action);
    }

    public SealListAdapter(Context context, List<YXDSealData> seals) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount() returns 0. A non-null list is kept
        // as given, so later changes to it show only after a notify call.
        this.seals = seals != null ? seals : new ArrayList<YXDSealData>();
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        // A full rebind is needed because the label and the action code are fixed when each row
        // binds.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnSealClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SealViewHolder(LayoutInflater.from(context).inflate(LayoutRes.sealItem, parent, false));
    }

    @Override
    public void onBindViewHolder(SealViewHolder holder, int position) {
        // Captured by both click lambdas; each bind replaces the listeners, so a recycled holder
        // reports the seal it currently shows.
        final YXDSealData seal = seals.get(position);
        holder.nameText.setText(seal.getSealName());
        holder.relateText.setText(seal.getSealRelateName());
        holder.actionText.setText(detailMode ? "签章" : "申请设备印章");
        holder.actionText.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding still gets
            // clicks; with none set, clicks do nothing.
            if (listener != null) listener.onItemClick(v, seal, detailMode ? 2 : 1);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, seal, 3);
        });
    }

    @Override
    public int getItemCount() {
        return seals.size();
    }

    static class SealViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView relateText;
        final TextView actionText;

        SealViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(IdRes.sealItemName);
            relateText = itemView.findViewById(IdRes.sealItemRelate);
            actionText = itemView.findViewById(IdRes.sealItemAction);
        }
    }
}
