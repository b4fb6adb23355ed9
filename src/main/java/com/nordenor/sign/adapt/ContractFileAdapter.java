/*
 * Lists the ContractFile entries of one contract, each row showing the file name, file code and a
 * state label. The label comes from BaseTool.getstatusString, which is also handed the label's
 * TextView. When the contract state given to the constructor is "10", that state is used for every
 * row; otherwise each file's own state is used. A tap opens ContractLastActivity with the file
 * under "ContractFile" and a boolean "contractState" extra that is true only for contract state
 * "10".
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contract.ContractLastActivity;
import com.nordenor.sign.data.ContractFile;
import com.nordenor.sign.tool.BaseTool;

import java.util.List;

public class ContractFileAdapter extends BaseAdapter {

    private Context context;
    private List<ContractFile> contractFiles;
    /**
     * The contract's state, fixed for the adapter's lifetime; contractState.equals is called on it
     * during binding and clicks, so it must not be null.
     */
    private String contractState;

    public ContractFileAdapter(Context context, List<ContractFile> contractFiles,
            String contractState) {
        this.context = context;
        this.contractFiles = contractFiles;
        this.contractState = contractState;
    }

    @Override
    public int getCount() {
        return this.contractFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contractFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holdView;
        // Final so the click listener below captures this row's file instead of re-reading the
        // list at click time.
        final ContractFile info = this.contractFiles.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contract_file_item, null);
            holdView = new ViewHolder();
            holdView.file_xieyi = convertView.findViewById(R.id.file_xieyi);
            holdView.file_code = convertView.findViewById(R.id.file_code);
            holdView.contract_type = convertView.findViewById(R.id.contract_type);
            holdView.touchnext = convertView.findViewById(R.id.touchnext);
            convertView.setTag(holdView);
        } else {
            holdView = (ViewHolder) convertView.getTag();
        }
        holdView = (ViewHolder) convertView.getTag();
        holdView.file_xieyi.setText(info.getName().toString());
        holdView.file_code.setText(info.getCode().toString());
        // Example: with contract state "10", every row gets the label for "10"; with contract
        // state "1", a file whose state is "4" gets the label for "4".
        if (contractState.equals("10")) {
            holdView.contract_type.setText(BaseTool.getstatusString(contractState, holdView.contract_type));
        } else {
            holdView.contract_type.setText(BaseTool.getstatusString(info.getState(), holdView.contract_type));
        }

        holdView.touchnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContractLastActivity.class);
                intent.putExtra("ContractFile", info);
                // The flag is worked out again at click time from the same field; the field is
                // never reassigned, so it matches the label the row shows.
                if (contractState.equals("10")) {
                    intent.putExtra("contractState", true);
                } else {
                    intent.putExtra("contractState", false);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's four views, found once per inflated row and reused through its tag.
     */
    private class ViewHolder {
        private TextView file_xieyi;
        private TextView file_code;
        private TextView contract_type;
        private LinearLayout touchnext;
    }
}
