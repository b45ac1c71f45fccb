/*
 * Renders product review Resources as discusslist_item rows with a five-star graphic, a
 * satisfaction label, the score, and the reviewer's name, rank and time. getView reuses recycled
 * rows through a tagged ViewHolder. It parses the score text to a float and picks the stars and
 * label from its whole part. addItems appends records to the list the caller supplied.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.pages.Resource;
import com.jallero.shop.R;

import java.util.List;

public class DiscusslistListAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Resource> mList;
	private ViewHolder holder = null;
	private Context mcontext;
	/**
	 * Satisfaction labels chosen by score: 1 and 2 map to Dissatisfied, 3 and 4 to Satisfied, and
	 * 5 to VerySatisfied.
	 */
	static final String Satisfied = "满意";
	static final String VerySatisfied = "非常满意";
	static final String Dissatisfied = "不满意";
	/**
	 * Scratch value for the score being bound; it is overwritten on every getView call, so it
	 * holds no state between rows.
	 */
	float setGradeScore = 0;

	public DiscusslistListAdpter(Context context, List<Resource> orderProduct_list) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		this.mList = orderProduct_list;
	}

	/**
	 * Caches the five star images and six text views of one row so they are looked up once per
	 * inflation.
	 */
	public static class ViewHolder {
		ImageView star_img01;
		ImageView star_img02;
		ImageView star_img03;
		ImageView star_img04;
		ImageView star_img05;
		TextView discussSatisfiedInfo;
		TextView gradeScore;
		TextView showUserName;
		TextView showMemberInfo;
		TextView discussContent;
		TextView showDiscussTime;
		int productId = 0;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.discusslist_item, null);
			holder.star_img01 = (ImageView) convertView.findViewById(R.id.image01);
			holder.star_img02 = (ImageView) convertView.findViewById(R.id.image02);
			holder.star_img03 = (ImageView) convertView.findViewById(R.id.image03);
			holder.star_img04 = (ImageView) convertView.findViewById(R.id.image04);
			holder.star_img05 = (ImageView) convertView.findViewById(R.id.image05);
			holder.discussSatisfiedInfo= (TextView) convertView.findViewById(R.id.discussSatisfiedInfo);
			holder.gradeScore = (TextView) convertView.findViewById(R.id.discussScore);
			holder.discussContent = (TextView) convertView.findViewById(R.id.discussContent);
			holder.showUserName = (TextView) convertView.findViewById(R.id.showUserName);
			holder.showMemberInfo = (TextView) convertView.findViewById(R.id.showMemberInfo);
			holder.showDiscussTime = (TextView) convertView.findViewById(R.id.showDiscussTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // The score text is shown as given while the parsed value drives the stars, so 3.5 is
        // displayed as 3.5 with three filled stars.
        holder.gradeScore.setText(mList.get(position).getMap().get("score").toString());
		// The score must be text that Float.parseFloat accepts, or NumberFormatException is thrown
		// while the row is bound.
		setGradeScore = Float.parseFloat(mList.get(position).getMap().get("score").toString());
		// The cast truncates toward zero, so 4.9 becomes 4. Values under 1 or over 5 match no
		// case, and the stars and label stay as the recycled row last had them, or as the layout
		// defines them for a new row.
		switch ((int)setGradeScore){
			// Each case sets all five images, filled for the first n stars and empty for the rest,
			// so a recycled row never keeps stars from its earlier score.
			case 1:
				holder.star_img01.setImageResource(R.drawable.global_star);
				holder.star_img05.setImageResource(R.drawable.global_star_null);
				holder.star_img04.setImageResource(R.drawable.global_star_null);
				holder.star_img03.setImageResource(R.drawable.global_star_null);
				holder.star_img02.setImageResource(R.drawable.global_star_null);
				holder.discussSatisfiedInfo.setText(Dissatisfied);
				break;
			case 2:
				holder.star_img05.setImageResource(R.drawable.global_star_null);
				holder.star_img04.setImageResource(R.drawable.global_star_null);
				holder.star_img03.setImageResource(R.drawable.global_star_null);
				holder.star_img01.setImageResource(R.drawable.global_star);
				holder.star_img02.setImageResource(R.drawable.global_star);
				holder.discussSatisfiedInfo.setText(Dissatisfied);
				break;
			case 3:
				holder.star_img01.setImageResource(R.drawable.global_star);
				holder.star_img02.setImageResource(R.drawable.global_star);
				holder.star_img03.setImageResource(R.drawable.global_star);
				holder.star_img05.setImageResource(R.drawable.global_star_null);
				holder.star_img04.setImageResource(R.drawable.global_star_null);
				holder.discussSatisfiedInfo.setText(Satisfied);
				break;
			case 4:
				holder.star_img01.setImageResource(R.drawable.global_star);
				holder.star_img02.setImageResource(R.drawable.global_star);
				holder.star_img03.setImageResource(R.drawable.global_star);
				holder.star_img04.setImageResource(R.drawable.global_star);
				holder.star_img05.setImageResource(R.drawable.global_star_null);
				holder.discussSatisfiedInfo.setText(Satisfied);
				break;
			case 5:
				holder.star_img01.setImageResource(R.drawable.global_star);
				holder.star_img02.setImageResource(R.drawable.global_star);
				holder.star_img03.setImageResource(R.drawable.global_star);
				holder.star_img04.setImageResource(R.drawable.global_star);
				holder.star_img05.setImageResource(R.drawable.global_star);
				holder.discussSatisfiedInfo.setText(VerySatisfied);
				break;
		}
		// Each of these keys must map to a non-null value, since toString is called on it.
		holder.discussContent.setText(mList.get(position).getMap().get("commentInfo").toString());
		holder.showUserName.setText(mList.get(position).getMap().get("userName").toString());
		holder.showMemberInfo.setText(mList.get(position).getMap().get("rankName").toString());
		holder.showDiscussTime.setText(mList.get(position).getMap().get("time").toString());
		return convertView;
	}

	public void addItems(Resource mData) {
		mList.add(mData);
	}
}
