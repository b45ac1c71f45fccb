/*
 * Robolectric tests that drive the product discussion, consultation, show-off post and
 * picture-posting screens against the backend Store from AppTestSupport. Each screen is built
 * through `open`, which also answers any service request the screen queued, so its data has
 * arrived before a test reads views. The expected row counts are read straight from `server` with
 * `count`. Submissions are checked by counting the same store list before and after, so the
 * assertions hold whatever rows the seed data holds. The nested Gallery provider answers the
 * picture pick in the last test.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.CommitProductConsultActivity;
import com.jallero.shop.activitys.CommitReplySunSingleActivity;
import com.jallero.shop.activitys.ConsultProductActivity;
import com.jallero.shop.activitys.DiscussActivity;
import com.jallero.shop.activitys.IssueProductPictureActivity;
import com.jallero.shop.activitys.MyConsultActivity;
import com.jallero.shop.activitys.ProductReviewsActivity;
import com.jallero.shop.activitys.SunSingleActivity;
import com.jallero.shop.activitys.SunSingleDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/**
	 * Read directly by the tests to count rows and to see submissions land. Each test instance
	 * fetches it when the class is constructed.
	 */
	private final Store server = AppTestSupport.backend().store();

	/**
	 * The intent's component is set to `type` here, so callers may pass a bare Intent carrying
	 * only extras. setup() takes the activity through create, start and resume. The
	 * started-service queue is only peeked, not consumed, and a queued request is handed to
	 * AppTestSupport.runRequestService so the screen's request gets its answer before the caller
	 * reads views.
	 */
	private static <A extends Activity> A open(Class<A> type, Intent intent) throws Exception {
		A a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
			AppTestSupport.runRequestService(a);
		}
		return a;
	}

	/**
	 * Values are compared as strings, so a stored Integer 1 and the string "1" both match `value`
	 * 1. A row without `key` yields "null" and matches only a null or "null" value. An empty list
	 * gives 0.
	 */
	private int count(String list, String key, Object value) {
		int n = 0;
		for (Map<String, Object> m : server.list(list)) {
			n += String.valueOf(m.get(key)).equals(String.valueOf(value)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aProductsDiscussionShowsItsCommentsAndRates() throws Exception {
		// The same store count also goes into the commentCount extra, as a string.
		int comments = count("reviews", "productId", 1);
		DiscussActivity discuss = open(DiscussActivity.class, new Intent().putExtra("productId", "1").putExtra("commentCount", comments + ""));
		AppTestSupport.waitForRowsAtLeast((AbsListView) discuss.findViewById(R.id.discusslistview), comments);
		assertEquals("66.67%", ((TextView) discuss.findViewById(R.id.highCommentScore)).getText().toString());
	}

	@Test
	public void myReviewsListTheUsersOwn() throws Exception {
		AppTestSupport.signIn("test");
		ProductReviewsActivity reviews = open(ProductReviewsActivity.class, new Intent());
		AppTestSupport.waitForRowsAtLeast((AbsListView) reviews.findViewById(R.id.reviews_listview), count("reviews", "userId", 1));
	}

	@Test
	public void aQuestionIsAskedThenListedUnderTheProductAndTheUser() throws Exception {
		AppTestSupport.signIn("test");
		CommitProductConsultActivity ask = open(CommitProductConsultActivity.class, new Intent().putExtra("productId", 4));
		// The first click has empty content, which must only raise the empty-content toast.
		ask.findViewById(R.id.commitConsultBtn).performClick();
		assertEquals("提交咨询内容不能为空！", ShadowToast.getTextOfLatestToast());
		// The baseline is taken after the empty attempt, so the next two checks measure only the
		// whitespace and valid submissions.
		int before = count("consults", "productId", 4);
		((EditText) ask.findViewById(R.id.commitConsultContentEditText)).setText("   ");
		ask.findViewById(R.id.commitConsultBtn).performClick();
		// Whitespace-only content must add no consult row, so the count stays at the baseline.
		assertEquals(before, count("consults", "productId", 4));
		((EditText) ask.findViewById(R.id.commitConsultContentEditText)).setText("鞋底防滑吗？");
		ask.findViewById(R.id.commitConsultBtn).performClick();
		// A valid submission finishes the screen and adds exactly one row.
		assertTrue(ask.isFinishing());
		assertEquals(before + 1, count("consults", "productId", 4));

		// The new question must appear both under product 4 and in the user's own list. The user's
		// list is compared with the consults held for userId 1.
		ConsultProductActivity list = open(ConsultProductActivity.class, new Intent().putExtra("productId", 4));
		AppTestSupport.waitForRowsAtLeast((AbsListView) list.findViewById(R.id.consultlistview), before + 1);
		MyConsultActivity mine = open(MyConsultActivity.class, new Intent());
		AppTestSupport.waitForRowsAtLeast((AbsListView) mine.findViewById(R.id.consultlistview), count("consults", "userId", 1));
	}

	@Test
	public void aShowOffPostIsListedOpenedAndAnswered() throws Exception {
		AppTestSupport.signIn("lisi");
		SunSingleActivity posts = open(SunSingleActivity.class, new Intent().putExtra("productId", 1));
		AbsListView list = (AbsListView) posts.findViewById(R.id.sunSinglelistview);
		int posts1 = count("sunSingles", "productId", 1);
		AppTestSupport.waitForRowsAtLeast(list, posts1);
		// newest first: the seeded post is the last
		shadowOf(list).performItemClick(posts1 - 1);
		// getNextStartedActivity consumes the recorded intent. The detail screen is then opened
		// with that exact intent, so its extras are the ones the list click produced.
		Intent detail = shadowOf(posts).getNextStartedActivity();
		assertEquals(SunSingleDetailActivity.class.getName(), detail.getComponent().getClassName());
		SunSingleDetailActivity post = open(SunSingleDetailActivity.class, detail);
		final TextView title = (TextView) post.findViewById(R.id.sunSingleDetail_title);
		AppTestSupport.waitForText(title, "春天必备的T恤");
		@SuppressWarnings("unchecked")
		List<Object> replies = (List<Object>) server.list("sunSingles").get(0).get("replies");
		int before = replies.size();
		CommitReplySunSingleActivity reply = open(CommitReplySunSingleActivity.class, new Intent().putExtra("sunSingleId", 1));
		((EditText) reply.findViewById(R.id.commitReplySunSingleEditText)).setText("我也买了一件。");
		reply.findViewById(R.id.commitReplySunSingleBtn).performClick();
		assertTrue(reply.isFinishing());
		assertEquals(before + 1, replies.size());
	}

	@Test
	public void tappingTheShowOffListsLoadMoreRowOpensNoPost() throws Exception {
		SunSingleActivity posts = open(SunSingleActivity.class, new Intent().putExtra("productId", 1));
		ListView list = (ListView) posts.findViewById(R.id.sunSinglelistview);
		int posts1 = count("sunSingles", "productId", 1);
		AppTestSupport.waitForListRows(list, posts1);
		// the load-more row sits right after the posts
		shadowOf(list).performItemClick(posts1);
		// Null means the click on the row past the last post started no activity at all.
		assertNull(shadowOf(posts).getNextStartedActivity());
	}

	/** The gallery the user picks from: a picture's row holds the path of its file. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor row = new MatrixCursor(projection);
			row.addRow(new Object[] { uri.getLastPathSegment() });
			return row;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful creation, so Robolectric can register the
			// provider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, whatever it names.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The writing operations do nothing: insert returns no URI, and delete and update
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPictureOfAnOrdersGoodsBecomesAPost() throws Exception {
		AppTestSupport.signIn("test");
		IssueProductPictureActivity issue = open(IssueProductPictureActivity.class,
				new Intent().putExtra("productId", 1).putExtra("productName", "纯棉运动T恤").putExtra("orderID", "1001"));
		((EditText) issue.findViewById(R.id.issue_comment)).setText("很合身");
		// Without a chosen picture, submitting raises the pick-a-picture toast and no post is
		// made.
		issue.findViewById(R.id.issue_submit).performClick();
		assertEquals("请选择晒单图片", ShadowToast.getTextOfLatestToast());
		issue.findViewById(R.id.issue_picture).performClick();
		// The picture button starts a pick for a result. It is captured here so the test can
		// answer it as the gallery would.
		ShadowActivity.IntentForResult pick = shadowOf(issue).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = File.createTempFile("tee", ".png");
		// The file gets the opening bytes of the PNG signature, so it is non-empty and starts like
		// a PNG.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// The provider is registered under the authority "gallery", the same authority the picked
		// URI below uses.
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		// Uri.encode escapes the slashes, so the whole temp path becomes a single last segment
		// that Gallery.query returns.
		Uri picked = Uri.parse("content://gallery/" + Uri.encode(photo.getPath()));
		// RESULT_OK is delivered with the picked URI as data, just as a completed pick would
		// deliver it.
		shadowOf(issue).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		int before = count("sunSingles", "productId", 1);
		issue.findViewById(R.id.issue_submit).performClick();
		// The post is created asynchronously, so the test waits for the success toast before
		// counting.
		AppTestSupport.waitForToast("晒单成功");
		assertEquals(before + 1, count("sunSingles", "productId", 1));
	}
}
