/*
 * Builds the my-reviews request from the UserDetail's toString and, on reply, keeps the plain
 * values as title and each review as a map.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.UserDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价: "title" holds records and pageCount (or the server's message), "context" one map per
 * review (productId, productName, productImg, score, commentContent, createTime, reply, replyTime,
 * useFlg, forSale).
 */
public class ReviewsPage extends JsonPage {

	public ReviewsPage() {
	}

	public ReviewsPage(Context ctx, UserDetail userDetail) {
		setPageID(Page.REVIEWS_PAGE);
		request("comment.comment.myReviews", userDetail);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putResource("title", res(scalars(data)));
		// putMaps sets context only when reviews is present in the reply.
		putMaps("context", data, "reviews");
	}
}
