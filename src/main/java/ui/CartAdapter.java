/*
 * Shows CartBean entries in a RecyclerView, one row each with an icon resource and a name.
 * onCreateViewHolder inflates a row, and CartViewHolder finds its views once. onBindViewHolder
 * passes the holder to bindCart, which fills it from the entry at that position and reports clicks
 * to the listener given at construction. The list is kept as passed, and its size is the row
 * count.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.data.CartBean;

import java.util.ArrayList;

import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

public class CartAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnCartItemClickListener listener;
    public ArrayList items;

    public CartAdapter(Context context, ArrayList items, OnCartItemClickListener listenr) {
        this.context = context;
        this.listener = listenr;
        this.items = items;
    }

    public void bindCart(CartViewHolder viewHolder, final int position) {
        // Each element is cast to CartBean, so the list must hold only CartBean objects.
        final CartBean item = (CartBean) this.items.get(position);
        viewHolder.iconView.setImageResource(item.getResId());
        viewHolder.nameView.setText(item.getName());
        // The click listener is replaced on every bind, so a recycled row reports the entry and
        // position captured at its latest bind.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartAdapter.this.listener.onItemClick(item, position);
            }
        });
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.cartItem, viewGroup, false);
        return new CartViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCart((CartViewHolder) holder, position);
    }

    public interface OnCartItemClickListener {
        void onItemClick(CartBean cartItem, int position);
    }

    public static class CartViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        public TextView nameView;
        private View rootView;

        public CartViewHolder(View rootView) {
            super(rootView);
            this.iconView = rootView.findViewById(IdRes.cartIcon);
            this.nameView = rootView.findViewById(IdRes.cartName);
            // rootView is a child looked up by id inside the inflated layout, and it is the view
            // whose click reaches the listener.
            this.rootView = rootView.findViewById(IdRes.cartItemRoot);
        }
    }
}
