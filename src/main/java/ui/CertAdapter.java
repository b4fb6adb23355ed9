/*
 * Lists EncryptCertBean certificates in a RecyclerView, showing the user name, a type label and a
 * title built from the name. bindCert fills each CertViewHolder and wires two clicks that report
 * to an optional listener with an action code: 1 from the detail button and 3 from the row. A row
 * click also records the selected position and redraws every row. The listener can be set or
 * replaced at any time with setListener; until then, clicks do nothing.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.bean.EncryptCertBean;

import java.util.List;

import app.seal.cert.AppRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

public class CertAdapter extends RecyclerView.Adapter {
    public boolean selectable;
    private OnCertClickListener listener;
    private int mode = 0;
    /**
     * -1 means no row is selected; setSelectedPosition stores a new value and rebinds every row
     * through notifyDataSetChanged.
     */
    private int selectedPosition = -1;
    private Context context;
    private List certs;
    private Drawable drawable;

    public CertAdapter(Context context, List certs) {
        this.context = context;
        this.certs = certs;
        // The drawable is loaded once, from the context's resources, at construction.
        this.drawable = context.getResources().getDrawable(AppRes.certDrawable);
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    public void bindCert(final CertViewHolder holder, final int position) {
        final EncryptCertBean cert = (EncryptCertBean) this.certs.get(position);
        holder.nameText.setText(cert.getUserName());
        // The label depends only on whether getCertType() equals "0"; every other value, including
        // an unknown code, gets the second label.
        holder.typeText.setText(cert.getCertType().equals("0") ? "即构" : "个人");
        // The title is the user name followed by a fixed suffix.
        holder.titleText.setText(cert.getUserName() + "证书");
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A detail click sends action 1 and leaves the selection unchanged.
                if (CertAdapter.this.listener != null) {
                    CertAdapter.this.listener.onCertAction(view, cert, 1);
                }
            }
        });
        // A row click acts only when a listener is set, and it uses the position captured at this
        // bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CertAdapter.this.listener != null) {
                    // The selection is stored and all rows are redrawn before the listener
                    // receives action 3.
                    CertAdapter.this.setSelectedPosition(position);
                    CertAdapter.this.listener.onCertAction(view, cert, 3);
                }
            }
        });
    }

    public interface OnCertClickListener {
        void onCertAction(View view, EncryptCertBean cert, int actionCode);
    }

    @Override
    public CertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.certItem, viewGroup, false);
        return new CertViewHolder(inflate);
    }

    /**
     * Replaces any earlier listener; passing null makes both clicks do nothing.
     */
    public void setListener(OnCertClickListener onCertClickListener) {
        this.listener = onCertClickListener;
    }

    @Override
    public int getItemCount() {
        return this.certs.size();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCert((CertViewHolder) holder, position);
    }

    public static class CertViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public TextView nameText;
        public TextView titleText;
        public TextView typeText;
        public TextView detailButton;

        public CertViewHolder(View rootView) {
            super(rootView);
            // rootView is a child looked up by id in the row layout, and it is the view whose
            // click selects the row.
            this.rootView = rootView.findViewById(IdRes.certItemRoot);
            this.nameText = rootView.findViewById(IdRes.certName);
            this.titleText = rootView.findViewById(IdRes.certTitle);
            this.typeText = rootView.findViewById(IdRes.certType);
            this.detailButton = rootView.findViewById(IdRes.certDetail);
        }
    }
}
