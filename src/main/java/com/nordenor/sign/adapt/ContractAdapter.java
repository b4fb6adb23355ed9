/*
 * Shows a list of iContract records in a ListView. Each row has the contract's name, code, user
 * name, type name, creation date and a state label. The state string decides which one of four
 * status TextViews is visible, and getstatusString supplies its text; states other than "1", "2",
 * "3" and "10" leave all four hidden. updateListView swaps the backing list and redraws. A tap on
 * a row opens ContractInfoActivity with that contract's id under the "contractId" extra.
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
import com.nordenor.sign.activity.contract.ContractInfoActivity;
import com.nordenor.sign.data.iContract;

import java.util.List;

public class ContractAdapter extends BaseAdapter {

    private Context context;
    private List<iContract> iContracts;
    LayoutInflater inflater;

    public ContractAdapter(Context context, List<iContract> iContracts) {
        this.context = context;
        this.iContracts = iContracts;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is replaced, not merged; notifyDataSetChanged makes the ListView call getCount and
     * getView again against the new list.
     */
    public void updateListView(List<iContract> iContracts) {
        this.iContracts = iContracts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.iContracts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.iContracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holdView;
        // A row is inflated and its ten subviews looked up only when no recycled view is passed
        // in; otherwise the cached holder comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contract_item, null);
            holdView = new ViewHolder();
            holdView.contract_name = convertView.findViewById(R.id.contract_name);
            holdView.contract_code = convertView.findViewById(R.id.contract_code);
            holdView.contract_person = convertView.findViewById(R.id.contract_person);
            holdView.contract_type = convertView.findViewById(R.id.contract_type);
            holdView.contract_time = convertView.findViewById(R.id.contract_time);
            holdView.contract_status = convertView.findViewById(R.id.contract_status);
            holdView.contract_status1 = convertView.findViewById(R.id.contract_status1);
            holdView.contract_status2 = convertView.findViewById(R.id.contract_status2);
            holdView.contract_status3 = convertView.findViewById(R.id.contract_status3);
            holdView.touchnext = convertView.findViewById(R.id.touchnext);
            convertView.setTag(holdView);
        } else {
            holdView = (ViewHolder) convertView.getTag();
        }
        holdView.contract_name.setText(iContracts.get(position).getName().toString());
        holdView.contract_code.setText(iContracts.get(position).getCode());
        holdView.contract_person.setText(iContracts.get(position).getUserName().toString());
        holdView.contract_type.setText(iContracts.get(position).getTypeName().toString());
        holdView.contract_time.setText(iContracts.get(position).getCreateDate());
        // The state is compared as "x".equals(statusType), so a null state matches no branch and
        // lands in the final else.
        final String statusType=iContracts.get(position).getState();
        // Each recognised state turns on exactly one of the four status views and hides the other
        // three, so a recycled row never keeps an earlier contract's label. For example, state "1"
        // shows only contract_status2, with the text getstatusString returns for "1".
        if("2".equals(statusType)){
            holdView.contract_status.setVisibility(View.GONE);
            holdView.contract_status1.setVisibility(View.VISIBLE);
            holdView.contract_status2.setVisibility(View.GONE);
            holdView.contract_status3.setVisibility(View.GONE);
            holdView.contract_status1.setText(getstatusString(statusType));
        }else if("10".equals(statusType)){
            holdView.contract_status.setVisibility(View.VISIBLE);
            holdView.contract_status1.setVisibility(View.GONE);
            holdView.contract_status2.setVisibility(View.GONE);
            holdView.contract_status3.setVisibility(View.GONE);
            holdView.contract_status.setText(getstatusString(statusType));
        }else if("1".equals(statusType)) {
            holdView.contract_status.setVisibility(View.GONE);
            holdView.contract_status1.setVisibility(View.GONE);
            holdView.contract_status2.setVisibility(View.VISIBLE);
            holdView.contract_status3.setVisibility(View.GONE);
            holdView.contract_status2.setText(getstatusString(statusType));
        }else if("3".equals(statusType)) {
            holdView.contract_status.setVisibility(View.GONE);
            holdView.contract_status1.setVisibility(View.GONE);
            holdView.contract_status2.setVisibility(View.GONE);
            holdView.contract_status3.setVisibility(View.VISIBLE);
            holdView.contract_status3.setText(getstatusString(statusType));
        }else {
            holdView.contract_status.setVisibility(View.GONE);
            holdView.contract_status1.setVisibility(View.GONE);
            holdView.contract_status2.setVisibility(View.GONE);
            holdView.contract_status3.setVisibility(View.GONE);
        }
        holdView.touchnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContractInfoActivity.class);
                // iContracts is read when the click happens, not at bind time, so after
                // updateListView the id comes from whatever contract is then at this position.
                intent.putExtra("contractId", iContracts.get(position).getContractId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Maps each code from "0" to "10" to a fixed label string; any other code, or null, gives an
     * empty string.
     */
    private String getstatusString(String statusType){
        String stype="";
        if("0".equals(statusType)){
            stype="待审核";
        }else if("1".equals(statusType)) {
            stype="待签章";
        }else if("2".equals(statusType)) {
            stype="签章中";
        }else if("3".equals(statusType)) {
            stype="待签收";
        }else if("4".equals(statusType)){
            stype="已归档";
        }else if("5".equals(statusType)) {
            stype="待撤销";
        }else if("6".equals(statusType)) {
            stype="已撤销";
        }else if("7".equals(statusType)) {
            stype="待作废";
        }else if("8".equals(statusType)) {
            stype="已作废";
        }else if("9".equals(statusType)) {
            stype="审核不通过";
        }else if("10".equals(statusType)) {
            stype="已签收";
        }
        return stype;
    }
    /**
     * Holds the row's ten views, looked up once per inflated row and reused through the row's tag.
     */
    private class ViewHolder {
        private TextView contract_name;
        private TextView contract_code;
        private TextView contract_person;
        private TextView contract_type;
        private TextView contract_time;
        private TextView contract_status;
        private TextView contract_status1;
        private TextView contract_status2;
        private TextView contract_status3;
        private LinearLayout touchnext;
    }
}
