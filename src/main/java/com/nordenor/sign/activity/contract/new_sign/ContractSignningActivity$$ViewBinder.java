/*
 * Connects the signing screen's layout to the view fields and click handler of
 * ContractSignningActivity. bind finds each view by resource id inside the given source, casts it
 * to the field's declared type and stores it on the target. The back row and the five action rows
 * also get a listener that forwards every click to the single onViewClicked method, which branches
 * on the view id. unbind clears the same seventeen fields, so it belongs after bind and against
 * the same target.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordenor.sign.R;
import com.nordenor.sign.view.listview.ListViewForScrollView;
import com.nordenor.sign.view.listview.RefreshLayout;

/**
 * Generic over the activity type, so a subclass of ContractSignningActivity binds through the same
 * code; T only has to expose the package-visible view fields and onViewClicked.
 */
public class ContractSignningActivity$$ViewBinder<T extends ContractSignningActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fails fast: findRequiredView reports a missing id and castView a view of the wrong type, each
   * using its description string, so a layout lacking any of these ids stops here instead of
   * leaving a null field for the activity to hit later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Clickable views keep the found view in a local so the same instance gets both the field
    // assignment and the listener.
    view = finder.findRequiredView(source, R.id.contract_sign_lin_back, "field 'contractSignLinBack' and method 'onViewClicked'");
    target.contractSignLinBack = finder.castView(view, R.id.contract_sign_lin_back, "field 'contractSignLinBack'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled on the
    // main thread, so a quick double tap starts one action instead of two; doClick passes the
    // tapped view so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views need no listener, so lookup and cast happen in one expression.
    target.contractSignTvTitle = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_title, "field 'contractSignTvTitle'"), R.id.contract_sign_tv_title, "field 'contractSignTvTitle'");
    target.contractSignTvStarter = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_starter, "field 'contractSignTvStarter'"), R.id.contract_sign_tv_starter, "field 'contractSignTvStarter'");
    target.contractSignTvName = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_name, "field 'contractSignTvName'"), R.id.contract_sign_tv_name, "field 'contractSignTvName'");
    target.contractSignTvType = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_type, "field 'contractSignTvType'"), R.id.contract_sign_tv_type, "field 'contractSignTvType'");
    target.contractSignTvNumber = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_number, "field 'contractSignTvNumber'"), R.id.contract_sign_tv_number, "field 'contractSignTvNumber'");
    target.contractSignTvTime = finder.castView(finder.findRequiredView(source, R.id.contract_sign_tv_time, "field 'contractSignTvTime'"), R.id.contract_sign_tv_time, "field 'contractSignTvTime'");
    target.signingSignerLv = finder.castView(finder.findRequiredView(source, R.id.signing_signer_lv, "field 'signingSignerLv'"), R.id.signing_signer_lv, "field 'signingSignerLv'");
    target.signingFileLv = finder.castView(finder.findRequiredView(source, R.id.signing_file_lv, "field 'signingFileLv'"), R.id.signing_file_lv, "field 'signingFileLv'");
    view = finder.findRequiredView(source, R.id.signing_share_lin, "field 'signingShareLin' and method 'onViewClicked'");
    target.signingShareLin = finder.castView(view, R.id.signing_share_lin, "field 'signingShareLin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signing_sign_lin, "field 'signingSignLin' and method 'onViewClicked'");
    target.signingSignLin = finder.castView(view, R.id.signing_sign_lin, "field 'signingSignLin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signing_face_lin, "field 'signingFaceLin' and method 'onViewClicked'");
    target.signingFaceLin = finder.castView(view, R.id.signing_face_lin, "field 'signingFaceLin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signing_check_lin, "field 'signingCheckLin' and method 'onViewClicked'");
    target.signingCheckLin = finder.castView(view, R.id.signing_check_lin, "field 'signingCheckLin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signing_batch_lin, "field 'signingBatchLin' and method 'onViewClicked'");
    target.signingBatchLin = finder.castView(view, R.id.signing_batch_lin, "field 'signingBatchLin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.signingRefresh = finder.castView(finder.findRequiredView(source, R.id.signing_refresh, "field 'signingRefresh'"), R.id.signing_refresh, "field 'signingRefresh'");
    target.signingFileLin = finder.castView(finder.findRequiredView(source, R.id.signing_file_lin, "field 'signingFileLin'"), R.id.signing_file_lin, "field 'signingFileLin'");
    target.signingFunctionLin = finder.castView(finder.findRequiredView(source, R.id.signing_function_lin, "field 'signingFunctionLin'"), R.id.signing_function_lin, "field 'signingFunctionLin'");
  }

  /**
   * Nulls exactly the seventeen fields bind assigned, so after this the activity no longer holds
   * references to the views.
   */
  @Override public void unbind(T target) {
    target.contractSignLinBack = null;
    target.contractSignTvTitle = null;
    target.contractSignTvStarter = null;
    target.contractSignTvName = null;
    target.contractSignTvType = null;
    target.contractSignTvNumber = null;
    target.contractSignTvTime = null;
    target.signingSignerLv = null;
    target.signingFileLv = null;
    target.signingShareLin = null;
    target.signingSignLin = null;
    target.signingFaceLin = null;
    target.signingCheckLin = null;
    target.signingBatchLin = null;
    target.signingRefresh = null;
    target.signingFileLin = null;
    target.signingFunctionLin = null;
  }
}
