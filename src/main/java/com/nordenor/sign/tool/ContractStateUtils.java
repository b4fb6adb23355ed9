/*
 * Maps contract status codes to Chinese labels, and signer status codes to labels plus text
 * colors. The string overload parses the code and defers to the int table without colors. A second
 * int overload repeats that table and also colors the TextView for some codes. Unknown codes give
 * an empty string.
 */
package com.nordenor.sign.tool;

import android.graphics.Color;
import android.widget.TextView;

public class ContractStateUtils {

    /**
     * 获取合同状态名称
     * @param operate_state
     * @return
     */
    public static String getstatusString(String operate_state){

        // The text is trimmed and parsed, so " 3 " becomes 3 and yields 已签章; null or non-numeric
        // text throws instead of returning a value.
        int stateNums=Integer.parseInt(operate_state.trim());
        String operate_state_name="";

        // Delegating to the int table keeps this overload's labels identical to it.
        operate_state_name =getstatusString(stateNums);

        return operate_state_name;
    }

    /**
     * 判断合同状态
     * @param operate_state 向服务端请求回来的status
     * @return
     */
    public static String getstatusString(int operate_state, TextView textView){
        String operate_state_name="";
        // Only codes 1, 2 and 10 set a color; every other code, including unknown ones, leaves
        // textView's current color unchanged.
        if(operate_state==-1){
            operate_state_name="编辑中";
        }else if(operate_state==0){
            operate_state_name="待审核";
        }else if(operate_state==1){
            operate_state_name="待签章";
            textView.setTextColor(Color.parseColor("#5995F5"));
        }else if(operate_state==2){
            operate_state_name="签章中";
            textView.setTextColor(Color.parseColor("#FF6600"));
        }else if(operate_state==3){
            operate_state_name="已签章";
        }else if(operate_state==4){
            operate_state_name="已归档";
        }else if(operate_state==5){
            operate_state_name="已撤销";
        }else if(operate_state==6){
            operate_state_name="作废中";
        }else if(operate_state==7){
            operate_state_name="已作废";
        }else if(operate_state==8){
            operate_state_name="审核不通过";
        }else if(operate_state==9){
            operate_state_name="审核中";
        }else if(operate_state==10){
            operate_state_name="已签收";
            textView.setTextColor(Color.parseColor("#23CD77"));
        }
        return operate_state_name;
    }
    /**
     * 判断合同状态
     * @param operate_state 向服务端请求回来的status
     * @return
     */
    public static String getstatusString(int operate_state){
        // Same labels as the overload above, from -1 (编辑中) to 10 (已签收), with no view involved.
        String operate_state_name="";
        if(operate_state==-1){
            operate_state_name="编辑中";
        }else if(operate_state==0){
            operate_state_name="待审核";
        }else if(operate_state==1){
            operate_state_name="待签章";
        }else if(operate_state==2){
            operate_state_name="签章中";
        }else if(operate_state==3){
            operate_state_name="已签章";
        }else if(operate_state==4){
            operate_state_name="已归档";
        }else if(operate_state==5){
            operate_state_name="已撤销";
        }else if(operate_state==6){
            operate_state_name="作废中";
        }else if(operate_state==7){
            operate_state_name="已作废";
        }else if(operate_state==8){
            operate_state_name="审核不通过";
        }else if(operate_state==9){
            operate_state_name="审核中";
        }else if(operate_state==10){
            operate_state_name="已签收";
        }
        return operate_state_name;
    }

    /**
     * Signer statuses 0 to 4 each set a label and a color, and 2, 3 and 4 share the same green;
     * any other value returns an empty string and leaves the color unchanged.
     */
    public static String getSignerStatus(int status, TextView textView){
        String text="";
        if(status==0){
            text="未签约";
            textView.setTextColor(Color.parseColor("#9B989C"));
        }else if(status==1){
            text="待签约";
            textView.setTextColor(Color.parseColor("#DB9433"));
        }else if(status==2){
            text="已签约";
            textView.setTextColor(Color.parseColor("#3BBB80"));
        }else if(status==3){
            text="待签收";
            textView.setTextColor(Color.parseColor("#3BBB80"));
        }else if(status==4){
            text="已签收";
            textView.setTextColor(Color.parseColor("#3BBB80"));
        }
        return text;
    }



}
