/*
 * Builds a dialog for entering a verification code, showing a phone number, a code field, a
 * get-code button, and left and right buttons. Listeners are stored on the Builder and wired to
 * the buttons only inside dialogCreate, so they must be set before that call. Pressing the
 * get-code button calls its listener, then starts a countdown stored in a static field shared by
 * every instance. setStopTime acts on that most recent countdown. The left and right listeners
 * receive the trimmed text of the code field.
 */
package com.nordenor.sign.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.tool.UpdateCountTime;

public class MessageGetDialog extends Dialog {

    public MessageGetDialog(Context context, int theme) {
        super(context, theme);
    }

    public MessageGetDialog(Context context) {
        super(context, 0);
    }

    /**
     * Static, so it holds the countdown from the most recent get-code press across all dialogs; it
     * stays null until the first press.
     */
    static UpdateCountTime updateCountTime;

    public static class Builder {
        private static final int HANDLER_SUCCESS_VERIFICODE = 201;
        private Context context;
        private String phone;
        private EditText verifiEdit;
        private OnLeftBtnListener mOnLeftBtnListener;
        private OnRightBtnListener mOnRightBtnListener;
        private OnGetVetifiBtnListener mOnGetVetifiBtnListener;
        private TextView leftBtn,rightBtn;
        private Button getVerifiBtn;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public MessageGetDialog dialogCreate(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageGetDialog dialog = new MessageGetDialog(context, R.style.Dialog);
            // Inflated with no parent, so the view is attached to the dialog explicitly
            // afterwards.
            View view = inflater.inflate(R.layout.dialog_message_get, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            verifiEdit=view.findViewById(R.id.edit_verificode);
            getVerifiBtn=view.findViewById(R.id.btn_get_verificode);
            // The null check runs once here, so a listener set after dialogCreate is never
            // attached to the button.
            if (mOnGetVetifiBtnListener !=null){
                getVerifiBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnGetVetifiBtnListener.onGetVerifiBtn(dialog,getVerifiBtn);
                        // Runs after the listener returns; each press creates a fresh
                        // UpdateCountTime for this button and replaces the static reference.
                        updateCountTime = new UpdateCountTime(context, getVerifiBtn);
                        updateCountTime.startTime();
                        verifiEdit.setFocusable(true);
                    }
                });
            }
            leftBtn = view.findViewById(R.id.btn_left);
            if (mOnLeftBtnListener !=null){
                leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is read and trimmed at click time, so the listener sees
                        // whatever the field holds when the button is pressed.
                        mOnLeftBtnListener.onleftBtn(dialog,verifiEdit.getText().toString().trim());
                    }
                });
            }
            rightBtn = view.findViewById(R.id.btn_right);
            if (mOnRightBtnListener !=null){
                rightBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnRightBtnListener.onRightBtn(dialog,verifiEdit.getText().toString().trim());
                    }
                });
            }
            // A null phone clears the phone label rather than leaving the layout's own text.
            if (phone != null){
                ((TextView)view.findViewById(R.id.text_phone)).setText(phone);
            }else {
                ((TextView)view.findViewById(R.id.text_phone)).setText("");
            }
            dialog.setContentView(view);

            return dialog;
        }

        /**
         * Returns null until dialogCreate has run, because the button is looked up there.
         */
        public Button getGetVerifiBtn(){
            return getVerifiBtn;
        }

        /**
         * true是停止
         */
        public void setStopTime(boolean value){
            // Precondition: the get-code button must have been pressed at least once, since
            // updateCountTime is only assigned in that click handler.
            updateCountTime.setStopTime(value);
        }

        public void setOnLeftBtnListener(OnLeftBtnListener onLeftBtnListener){
            this.mOnLeftBtnListener = onLeftBtnListener;
        }

        public void setOnRightBtnListener(OnRightBtnListener onRightBtnListener){
            this.mOnRightBtnListener = onRightBtnListener;
        }
        public void setOnGetVetifiBtnListener(OnGetVetifiBtnListener onGetVetifiBtnListener){
            this.mOnGetVetifiBtnListener = onGetVetifiBtnListener;
        }

        public interface OnLeftBtnListener{
            void onleftBtn(Dialog dialog,String verifiCode);
        }
        public interface OnRightBtnListener{
            void onRightBtn(Dialog dialog,String verifiCode);
        }
        public interface OnGetVetifiBtnListener{
            void onGetVerifiBtn(Dialog dialog,Button getBtn);
        }

    }
}
