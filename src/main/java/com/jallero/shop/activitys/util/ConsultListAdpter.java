/*
 * Turns consultation Resources into consult_item rows that show the asker, the time, the question,
 * the answer and the answer time. getView reuses recycled rows through a tagged ViewHolder and
 * reads each value from the record's map by key. addItems appends to the list the caller supplied.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.pages.Resource;
import com.jallero.shop.R;

import java.util.List;

public class ConsultListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Resource> mList;
	private ViewHolder holder = null;
	private Context mcontext;
	float setGradeScore = 0;

	public ConsultListAdpter(Context _context, List<Resource> Res) {
		mcontext = _context;
		inflater = LayoutInflater.from(_context);
		this.mList = Res;
	}

	/**
	 * Holds a row's six TextViews so the lookups happen once per inflated row.
	 */
	public static class ViewHolder {
		TextView consult_username;
		TextView consult_member;
		TextView consult_time;
		TextView consult_question;
		TextView consult_answer;
		TextView answer_time;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row must be inflated; otherwise the holder saved in its
		// tag is reused, so the text views stay matched to their row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.consult_item, null);
			holder.consult_username = (TextView) convertView.findViewById(R.id.consult_username);
			holder.consult_member = (TextView) convertView.findViewById(R.id.consult_member);
			holder.consult_time = (TextView) convertView.findViewById(R.id.consult_time);
			holder.consult_question = (TextView) convertView.findViewById(R.id.consult_question);
			holder.consult_answer = (TextView) convertView.findViewById(R.id.consult_answer);
			holder.answer_time = (TextView) convertView.findViewById(R.id.answer_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every key read here must map to a non-null value, since toString is called on it; a
		// missing key throws NullPointerException while the list draws.
		holder.consult_username.setText(mList.get(position).getMap().get("userName").toString());
		holder.consult_time.setText(mList.get(position).getMap().get("createTime").toString());
		holder.consult_question.setText(mList.get(position).getMap().get("comment").toString());
		holder.consult_answer.setText(mList.get(position).getMap().get("answerComment").toString());
		holder.answer_time.setText(mList.get(position).getMap().get("answerTime").toString());


		return convertView;
	}

	public void addItems(Resource mData) {
		mList.add(mData);
	}
}
