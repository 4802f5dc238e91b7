/*
 * Base adapter over a list and context that the caller owns. Count and items come straight from
 * that list, and each item's id is just its position.
 */
package com.dravovel.tbyt.view;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器基类：持有数据列表和上下文，子类只需实现 getView。
 * 列表按引用持有，调用方改动同一个列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class LHAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;

	public LHAdapter(List<T> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// Unlike getCount, this requires a non-null list and a position inside it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
