/*
 * Looks up each view that ContractVariableActivity's annotated fields need from the given source,
 * casts it into the matching field, and routes clicks on the back view to onViewClicked. unbind
 * later sets the same eight fields back to null. Binding has to run after the activity's layout is
 * set, because every lookup here is required.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nordenor.sign.R;

public class ContractVariableActivity$$ViewBinder<T extends com.nordenor.sign.activity.contract.new_sign.ContractVariableActivity>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * findRequiredView throws if an ID is absent from the source, and the description string names
	 * the field and method in that error. A layout missing any of these IDs therefore fails at
	 * bind time rather than later with a null field.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.contract_sign_lin_back, "field 'contractSignLinBack' and method 'onViewClicked'");
		target.contractSignLinBack = finder.castView(view, R.id.contract_sign_lin_back, "field 'contractSignLinBack'");
		// The debouncing listener drops repeat clicks that arrive before the next frame, so a
		// rapid double tap calls onViewClicked only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.onViewClicked();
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
		view = finder.findRequiredView(source, R.id.variable_lv, "field 'variableLv'");
		target.variableLv = finder.castView(view, R.id.variable_lv, "field 'variableLv'");
	}

	/**
	 * Nulls exactly the fields that bind assigned, so any use of them after unbind gets null.
	 */
	@Override public void unbind(T target) {
		target.contractSignLinBack = null;
		target.contractSignTvTitle = null;
		target.contractSignTvStarter = null;
		target.contractSignTvName = null;
		target.contractSignTvType = null;
		target.contractSignTvNumber = null;
		target.contractSignTvTime = null;
		target.variableLv = null;
	}
}
