/*
 * Binds a list of points rules to list rows. getCount sizes the list. getView inflates a row only
 * once, caches its three text views in a ViewHolder stored as the row's tag, and refills them from
 * the rule at each position.
 */
package com.dravovel.tbyt.mycloudbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovel.tbyt.R;

import java.util.List;

/**
 * 积分规则列表适配器：规则名称、规则说明、可得积分。
 */
public class IntegralRuleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * The adapter keeps the caller's list by reference, without copying it. Changes to that list
	 * show only after notifyDataSetChanged.
	 */
	private List<IntegralRulePo> ruleList;

	public IntegralRuleAdapter(Context context, List<IntegralRulePo> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.ruleList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getItem or getView for a
		// position.
		return ruleList == null ? 0 : ruleList.size();
	}

	@Override
	public Object getItem(int position) {
		return ruleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.integeral_rule_adapter, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.integral_rule_title_txt);
			viewHolder.details = (TextView) convertView
					.findViewById(R.id.integral_rule_details_txt);
			viewHolder.integral = (TextView) convertView
					.findViewById(R.id.integral_rule_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IntegralRulePo rule = ruleList.get(position);
		viewHolder.title.setText(rule.getTitle());
		viewHolder.details.setText(rule.getDetails());
		// getIntegral returns a String, so this calls the CharSequence overload of setText.
		// Passing a numeric type here would be read as a resource id instead.
		viewHolder.integral.setText(rule.getIntegral());
		return convertView;
	}

	private final class ViewHolder {
		public TextView title;
		public TextView details;
		public TextView integral;
	}
}
