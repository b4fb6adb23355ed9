package org.ebookdroid.ui.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the PDF signing SDK's signature-check list adapter (vendor, not served): one row
 * per signature, its signer and whether it checked out.
 */
public class BatchValidationListViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<BatchValidation> list;

    public BatchValidationListViewAdapter(Context context, ArrayList<BatchValidation> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BatchValidation item = list.get(position);
        boolean valid = "0".equals(item.getResult());
        row.setPadding(24, 24, 24, 24);
        row.setTextColor(valid ? Color.rgb(0x23, 0x9B, 0x56) : Color.RED);
        row.setText(item.getCert_subject() + "\n" + (valid ? "签名有效" : "签名无效"));
        return row;
    }
}
