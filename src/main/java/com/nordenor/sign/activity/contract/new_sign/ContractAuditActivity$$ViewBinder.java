/*
 * Wires ContractAuditActivity's view fields and click handling to the inflated layout. bind looks
 * up fifteen views by resource id, casts each one to its field's type and stores it on the target.
 * Five of those views also get a listener that forwards clicks to the target's single
 * onViewClicked method. The activity reaches bind through ButterKnife.bind(this) right after
 * setContentView, so the layout must already be inflated, and unbind later clears the same fields.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordenor.sign.R;
import com.nordenor.sign.view.listview.ListViewForScrollView;

public class ContractAuditActivity$$ViewBinder<T extends com.nordenor.sign.activity.contract.new_sign.ContractAuditActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Views are bound in layout order. The description string passed with each id only names the
   * field in the error ButterKnife raises when a required view is absent, so a missing id stops
   * binding at that point.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so every field assigned here is non-null
    // for the activity's later code.
    view = finder.findRequiredView(source, R.id.contract_sign_lin_back, "field 'contractSignLinBack' and method 'onViewClicked'");
    target.contractSignLinBack = finder.castView(view, R.id.contract_sign_lin_back, "field 'contractSignLinBack'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled on the main thread, so a fast double tap on this view or on any of the other four
    // clickable views reaches onViewClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // All five listeners call the same method, and onViewClicked tells the sources apart by
          // view.getId().
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contract_sign_tv_title, "field 'contractSignTvTitle'");
    target.contractSignTvTitle = finder.castView(view, R.id.contract_sign_tv_title, "field 'contractSignTvTitle'");
    view = finder.findRequiredView(source, R.id.contract_sign_tv_starter, "field 'contractSignTvStarter'");
    target.contractSignTvStarter = finder.castView(view, R.id.contract_sign_tv_starter, "field 'contractSignTvStarter'");
    view = finder.findRequiredView(source, R.id.contract_sign_tv_name, "field 'contractSignTvName'");
    target.contractSignTvName = finder.castView(view, R.id.contract_sign_tv_name, "field 'contractSignTvName'");
    view = finder.findRequiredView(source, R.id.contract_sign_tv_type, "field 'contractSignTvType'");
    target.contractSignTvType = finder.castView(view, R.id.contract_sign_tv_type, "field 'contractSignTvType'");
    view = finder.findRequiredView(source, R.id.contract_sign_tv_number, "field 'contractSignTvNumber'");
    target.contractSignTvNumber = finder.castView(view, R.id.contract_sign_tv_number, "field 'contractSignTvNumber'");
    view = finder.findRequiredView(source, R.id.contract_sign_tv_time, "field 'contractSignTvTime'");
    target.contractSignTvTime = finder.castView(view, R.id.contract_sign_tv_time, "field 'contractSignTvTime'");
    // The variable and file text views are clickable too: one opens the variable screen and the
    // other starts the contract PDF download.
    view = finder.findRequiredView(source, R.id.audit_Variable_tv, "field 'auditVariableTv' and method 'onViewClicked'");
    target.auditVariableTv = finder.castView(view, R.id.audit_Variable_tv, "field 'auditVariableTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.audit_file_tv, "field 'auditFileTv' and method 'onViewClicked'");
    target.auditFileTv = finder.castView(view, R.id.audit_file_tv, "field 'auditFileTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The signer list stays empty until showInfo attaches an adapter after the detail request
    // returns.
    view = finder.findRequiredView(source, R.id.audit_signer_lv, "field 'auditSignerLv'");
    target.auditSignerLv = finder.castView(view, R.id.audit_signer_lv, "field 'auditSignerLv'");
    view = finder.findRequiredView(source, R.id.audit_advice_edit, "field 'auditAdviceEdit'");
    target.auditAdviceEdit = finder.castView(view, R.id.audit_advice_edit, "field 'auditAdviceEdit'");
    // Agree and refuse both route to onViewClicked, which sends audit result "1" or "2".
    view = finder.findRequiredView(source, R.id.audit_agree_btn, "field 'auditAgreeBtn' and method 'onViewClicked'");
    target.auditAgreeBtn = finder.castView(view, R.id.audit_agree_btn, "field 'auditAgreeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.audit_refuse_btn, "field 'auditRefuseBtn' and method 'onViewClicked'");
    target.auditRefuseBtn = finder.castView(view, R.id.audit_refuse_btn, "field 'auditRefuseBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // These two containers are the ones initData hides when showType is 0.
    view = finder.findRequiredView(source, R.id.audit_advice_lin, "field 'auditAdviceLin'");
    target.auditAdviceLin = finder.castView(view, R.id.audit_advice_lin, "field 'auditAdviceLin'");
    view = finder.findRequiredView(source, R.id.audit_commit_lin, "field 'auditCommitLin'");
    target.auditCommitLin = finder.castView(view, R.id.audit_commit_lin, "field 'auditCommitLin'");
  }

  /**
   * Clears all fifteen fields that bind set. The click listeners stay on the views themselves, so
   * only the target's references are dropped.
   */
  @Override public void unbind(T target) {
    target.contractSignLinBack = null;
    target.contractSignTvTitle = null;
    target.contractSignTvStarter = null;
    target.contractSignTvName = null;
    target.contractSignTvType = null;
    target.contractSignTvNumber = null;
    target.contractSignTvTime = null;
    target.auditVariableTv = null;
    target.auditFileTv = null;
    target.auditSignerLv = null;
    target.auditAdviceEdit = null;
    target.auditAgreeBtn = null;
    target.auditRefuseBtn = null;
    target.auditAdviceLin = null;
    target.auditCommitLin = null;
  }
}
