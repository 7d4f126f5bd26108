/*
 * Exercises the screens under the 我的 tab against the backend: the user's entries, stories and
 * comments with paging, detail screens and deletes, plus feedback, the web pages and cache
 * clearing. Tests that need more than one page seed eleven rows through the backend first. They
 * delete those rows in a finally block, so the seeded rows are removed even when an assertion
 * fails. Expected rows come from list endpoints read with a count of 100, and page1 cuts them to
 * the first ten that a fresh load or a reload shows. Before reading any rows, each check waits
 * through awaitRows for an adapter of the expected size.
 */
package com.gardara.blackeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardara.blackeye.activity.myinfo.BigPicActivity;
import com.gardara.blackeye.activity.myinfo.CommentActivity;
import com.gardara.blackeye.activity.myinfo.FeedBackActivity;
import com.gardara.blackeye.activity.myinfo.HdListActivity;
import com.gardara.blackeye.activity.myinfo.HdListDetailActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.activity.myinfo.RegisterActivity;
import com.gardara.blackeye.activity.myinfo.XgddListActivity;
import com.gardara.blackeye.activity.myinfo.XgddListDetailActivity;
import com.gardara.blackeye.activity.xgdd.XgddDetailActivity;
import com.gardara.blackeye.adapter.MyCommentAdapter;
import com.gardara.blackeye.bean.MyCommentBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.settle();
	}

	/** MainActivity on its 我的 tab, logged in as that user when uid is not null. */
	private static MainActivity myTab(String uid) {
		if (uid != null) {
			// The phone number is 1380000000 followed by the uid; uid 1 gives 13800000001. These
			// preferences are written before MainActivity is built.
			Backend.logIn(uid, "1380000000" + uid);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		return main;
	}

	/** Clicks the view and builds the activity it started, which must be of that class. */
	private static <T extends Activity> T open(Activity from, View view, Class<T> cls) {
		view.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListAdapter rows(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		// A ListView with headers or footers wraps its adapter in HeaderViewListAdapter.
		// Unwrapping gives positions counted from the first data row, and gives the adapter
		// instance the activity set, which awaitRows compares by identity.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Waits until the list shows a new adapter with as many rows as the backend's list. */
	private static ListAdapter awaitRows(Activity activity, int listId, ListAdapter old, JSONArray expected) throws Exception {
		// Comparing with old by identity detects that the activity replaced its adapter after a
		// reload; passing null only requires some adapter. The count must then match exactly, so
		// an adapter that still shows the earlier rows keeps the wait going.
		Backend.await(() -> rows(activity, listId) != null && rows(activity, listId) != old
				&& rows(activity, listId).getCount() == expected.length());
		return rows(activity, listId);
	}

	private static View row(Activity activity, int listId, int i) {
		// No convertView is passed, so each call inflates a fresh row.
		return rows(activity, listId).getView(i, null, (ListView) activity.findViewById(listId));
	}

	private static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static JSONArray list(String path, String uid, int count) throws Exception {
		// Reads page 1 of the endpoint for that user. Callers pass 100 to get the whole list in
		// one reply, or 10 to compare with a single page.
		return Backend.post(path, "user_id=" + uid + "&page=1&count=" + count).getJSONArray("list");
	}

	/** The first page of the list: what a reload from page 1 shows. */
	private static JSONArray page1(JSONArray all) throws Exception {
		JSONArray page = new JSONArray();
		// Keeps at most ten rows: a list of 12 gives rows 0 to 9, and a list of 4 gives all four.
		for (int i = 0; i < all.length() && i < 10; i++) {
			page.put(all.get(i));
		}
		return page;
	}

	/** Pulls up to load the next page and waits until the list holds all of them. */
	private static void pullUp(Activity activity, int listId, JSONArray all) throws Exception {
		Backend.pullUp((ListView) activity.findViewById(listId));
		// Backend.pullUp selects the last row and advances the clock 2.1 s, past the list's 2 s
		// delay. The wait then ends once the adapter holds as many rows as the whole backend list.
		Backend.await(() -> rows(activity, listId).getCount() == all.length());
	}

	/** Opens the list again, pulls up and leaves it within the 2 s delay: no load may start after that. */
	private static void leaveWhileLoadingMore(Activity from, View view, Class<? extends Activity> cls, int listId, JSONArray page)
			throws Exception {
		view.performClick();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
		awaitRows(controller.get(), listId, null, page);
		((ListView) controller.get().findViewById(listId)).setSelection(page.length() - 1);
		// Selecting the last row arms the delayed load-more. The activity is then paused, stopped
		// and destroyed before the 2 s have passed.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// The number of shown dialogs must not grow over the 2.1 s, so nothing the destroyed list
		// scheduled may show a dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** Posts a one-photo entry for that user as the camera screen does, in a multipart body. */
	private static String upload(String uid) throws Exception {
		// The body holds a userid field and one image part named imgurl[0]. The reply's id is what
		// xgdd_delete.php takes afterwards.
		String boundary = "MyListsTest";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n" + uid + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"imgurl[0]\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\njpeg\r\n--"
				+ boundary + "--\r\n";
		return Backend.post("api/photo_upload.php", "multipart/form-data; boundary=" + boundary, body).getString("id");
	}

	private static String toast() {
		// Trimmed so that whitespace around a toast's text does not affect the comparison.
		return ShadowToast.getTextOfLatestToast().trim();
	}

	@Test
	public void myEntriesListDetailBigPictureAndDelete() throws Exception {
		List<String> added = new ArrayList<>();
		try {
			// Eleven uploads ensure more than ten entries, so the list needs a second page
			// whatever the user already had.
			for (int i = 0; i < 11; i++) {
				added.add(upload("1"));
			}
			myEntries(added.size());
		} finally {
			// Runs even when an assertion fails, removing exactly the entries this test added.
			Backend.deleteAll("api/xgdd_delete.php", "id", added);
		}
	}

	/** 我的星光大道 with the user's entries after the given number of new ones, paged on. */
	private void myEntries(int firstSeeded) throws Exception {
		JSONArray mine = list("api/myxgdd_list.php", "1", 100);
		MainActivity main = myTab("1");
		XgddListActivity list = open(main, main.findViewById(R.id.rl_wdxgdd), XgddListActivity.class);
		awaitRows(list, R.id.lv_myxgddlist, null, page1(mine));
		pullUp(list, R.id.lv_myxgddlist, mine);
		int[] slots = { R.id.iv_myxgdditemimgone, R.id.iv_myxgdditemimgotwo, R.id.iv_myxgdditemimgthree, R.id.iv_myxgdditemimgfour };
		// Each row has four image slots. Slot k is VISIBLE when the entry has more than k images
		// and INVISIBLE otherwise; with 2 images, slots 0 and 1 show. The delete icon stays GONE
		// until select mode.
		for (int i = 0; i < mine.length(); i++) {
			View row = row(list, R.id.lv_myxgddlist, i);
			assertEquals(mine.getJSONObject(i).getString("name"), text(row, R.id.tv_myxgdditemname));
			int images = mine.getJSONObject(i).getJSONArray("imglist").length();
			for (int k = 0; k < 4; k++) {
				assertEquals(k < images ? View.VISIBLE : View.INVISIBLE, row.findViewById(slots[k]).getVisibility());
			}
			assertEquals(View.GONE, row.findViewById(R.id.iv_myxgddshanchu).getVisibility());
		}

		// Index firstSeeded is the first row after the new entries: with 11 uploads it is row 11.
		// The test relies on the list putting the newest entries first.
		JSONObject entry = mine.getJSONObject(firstSeeded);
		XgddListDetailActivity detail = open(list, row(list, R.id.lv_myxgddlist, firstSeeded).findViewById(R.id.ll_item),
				XgddListDetailActivity.class);
		// Each triple is a view id, a label prefix and a JSON key. The view must show the prefix
		// followed by the value, e.g. a school value x shows as 院校:x.
		Object[][] fields = { { R.id.tv_myxgdddetailitemname, "", "name" }, { R.id.tv_myxgdddetailtoptime, "", "createtime" },
				{ R.id.tv_myxgdditemdetailshengao, "", "height" }, { R.id.tv_myxgdditemdetailtizhong, "", "weight" },
				{ R.id.tv_myxgdditemdetailxingzuo, "", "horoscope" }, { R.id.tv_myxgdditemdetailxuexing, "", "bloodtype" },
				{ R.id.tv_myxgdditemdetailyuanxiao, "院校:", "school" }, { R.id.tv_myxgdditemdetaildate, "出生日期:", "birthday" },
				{ R.id.tv_myxgdditemdetailjianjie, "个人简介:", "description" },
				{ R.id.tv_myxgdditemdetailaihao, "兴趣爱好:", "interest" }, { R.id.tv_myxgdditemdetailaddress, "籍贯:", "place" } };
		for (Object[] f : fields) {
			assertEquals(f[1] + entry.getString((String) f[2]), text(detail, (Integer) f[0]));
		}
		JSONArray images = entry.getJSONArray("imglist");
		GridView grid = (GridView) detail.findViewById(R.id.gv_myxgdddetail);
		assertEquals(images.length(), grid.getAdapter().getCount());
		int last = images.length() - 1;
		// Clicking the last image opens BigPicActivity with one page per image, positioned on that
		// same index.
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		Intent big = shadowOf(detail).getNextStartedActivity();
		ViewPager pager = (ViewPager) Robolectric.buildActivity(BigPicActivity.class, big).setup().get().findViewById(R.id.vp_bigpic);
		assertEquals(images.length(), pager.getAdapter().getCount());
		assertEquals(last, pager.getCurrentItem());

		// Select mode shows the cancel label and the delete icon on each row.
		list.findViewById(R.id.tv_myxgddxuanze).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_myxgddquxiao).getVisibility());
		View delete = row(list, R.id.lv_myxgddlist, 0).findViewById(R.id.iv_myxgddshanchu);
		assertEquals(View.VISIBLE, delete.getVisibility());
		ListAdapter before = rows(list, R.id.lv_myxgddlist);
		// Deleting row 0 reloads the list from page 1. The expected view is therefore the first
		// ten of what is left, and awaitRows waits for a new adapter to replace before.
		delete.performClick();
		mine.remove(0);
		JSONArray left = page1(mine);
		awaitRows(list, R.id.lv_myxgddlist, before, left);
		// The backend's own page 1 must now equal what the list shows.
		assertEquals(left.toString(), list("api/myxgdd_list.php", "1", 10).toString());
		for (int i = 0; i < left.length(); i++) {
			assertEquals(left.getJSONObject(i).getString("createtime"), text(row(list, R.id.lv_myxgddlist, i), R.id.tv_toptime));
		}
		leaveWhileLoadingMore(main, main.findViewById(R.id.rl_wdxgdd), XgddListActivity.class, R.id.lv_myxgddlist, left);
	}

	@Test
	public void myEntriesLoggedOutOpensLogin() {
		MainActivity main = myTab(null);
		main.findViewById(R.id.rl_wdxgdd).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myStoriesListDetailAndDeleteButNotTop() throws Exception {
		List<String> added = new ArrayList<>();
		try {
			for (int i = 0; i < 11; i++) {
				// Eleven continuations of story 1 by user 1 push the story list past one page;
				// their contentids are kept for the cleanup.
				added.add(Backend.post("api/content_commit.php", "storyid=1&user_id=1&content=续写" + i).getString("contentid"));
			}
			myStories();
		} finally {
			// The endpoint path is used as it stands.
			Backend.deleteAll("api/conent_delete.php", "contentid", added);
		}
	}

	/** 我的活动 with more than a page of the user's stories, paged on. */
	private void myStories() throws Exception {
		JSONArray mine = list("api/myactivity_list.php", "1", 100);
		MainActivity main = myTab("1");
		HdListActivity list = open(main, main.findViewById(R.id.rl_wdhd), HdListActivity.class);
		awaitRows(list, R.id.lv_main, null, page1(mine));
		pullUp(list, R.id.lv_main, mine);
		// Each index ends as the last row of its kind. The test relies on the list holding at
		// least one TOP story and one other story.
		int top = -1, plain = -1;
		for (int i = 0; i < mine.length(); i++) {
			JSONObject s = mine.getJSONObject(i);
			View row = row(list, R.id.lv_main, i);
			assertEquals(s.getString("cyclename"), text(row, R.id.tv_cyclename));
			assertEquals(s.getString("createtime"), text(row, R.id.tv_time));
			assertEquals(s.getString("storycontent"), text(row, R.id.tv_storyconent));
			if (s.getString("top").equals("1")) {
				top = i;
			} else {
				plain = i;
			}
		}
		JSONObject story = mine.getJSONObject(plain);
		HdListDetailActivity detail = open(list, row(list, R.id.lv_main, plain).findViewById(R.id.layout_item),
				HdListDetailActivity.class);
		assertEquals(story.getString("cyclename"), text(detail, R.id.tv_cyclename));
		assertEquals(story.getString("createtime"), text(detail, R.id.tv_time));
		assertEquals(story.getString("storyname"), text(detail, R.id.tv_storyname));
		assertEquals(story.getString("storycontent"), text(detail, R.id.tv_storyconent));

		// In delete mode a TOP story's icon is shown, but clicking it only shows the refusal toast
		// and leaves the list as it is.
		list.findViewById(R.id.tv_shanchu_title).performClick();
		View topDelete = row(list, R.id.lv_main, top).findViewById(R.id.iv_yuandian_item);
		assertEquals(View.VISIBLE, topDelete.getVisibility());
		topDelete.performClick();
		assertEquals("TOP故事，不能删除!", toast());
		ListAdapter before = rows(list, R.id.lv_main);
		// Deleting the plain story reloads page 1, which must match the backend and start with the
		// new first row.
		row(list, R.id.lv_main, plain).findViewById(R.id.iv_yuandian_item).performClick();
		mine.remove(plain);
		awaitRows(list, R.id.lv_main, before, page1(mine));
		assertEquals(page1(mine).toString(), list("api/myactivity_list.php", "1", 10).toString());
		assertEquals(mine.getJSONObject(0).getString("storycontent"), text(row(list, R.id.lv_main, 0), R.id.tv_storyconent));
		leaveWhileLoadingMore(main, main.findViewById(R.id.rl_wdhd), HdListActivity.class, R.id.lv_main, page1(mine));
	}

	@Test
	public void myCommentsAndRepliesOpenTheEntryAndDelete() throws Exception {
		// other is user 1's last entry and own is user 5's last entry. User 5 comments on other
		// and user 3 replies on own, so user 5 gets 11 comments and 11 replies, one page and more
		// on each tab.
		JSONArray ones = list("api/myxgdd_list.php", "1", 100);
		JSONArray fives = list("api/myxgdd_list.php", "5", 100);
		String other = ones.getJSONObject(ones.length() - 1).getString("id");
		String own = fives.getJSONObject(fives.length() - 1).getString("id");
		List<String> added = new ArrayList<>();
		try {
			for (int i = 0; i < 11; i++) {
				added.add(Backend.post("api/comment_commit.php", "id=" + other + "&user_id=5&comment=评论" + i).getString("id"));
				added.add(Backend.post("api/comment_commit.php", "id=" + own + "&user_id=3&comment=回复" + i).getString("id"));
			}
			myComments();
		} finally {
			Backend.deleteAll("api/comment_delete.php", "id", added);
		}
	}

	/** 我的评论 with more than a page on each tab: both paged on before a delete. */
	private void myComments() throws Exception {
		JSONArray mine = list("api/mycomment_list.php", "5", 100);
		JSONArray replies = list("api/replycomment_list.php", "5", 100);
		MainActivity main = myTab("5");
		CommentActivity comments = open(main, main.findViewById(R.id.rl_wdpl), CommentActivity.class);
		// The comments tab is shown first. Its adapter is kept so that the switch to replies can
		// be detected as a replacement.
		ListAdapter shown = awaitRows(comments, R.id.lv_main, null, page1(mine));
		assertComments(comments, page1(mine));
		// a comment on an entry without an image shows none, also in a row that showed another's
		List<MyCommentBean> two = new Gson().fromJson("[{imgurl:'res:///" + R.drawable.touxiang + "'},{imgurl:''}]",
				new TypeToken<List<MyCommentBean>>() {}.getType());
		// The first bean has an image and the second has an empty imgurl. Reusing the first row's
		// view for the second must clear the image rather than keep the first one.
		ListView parent = (ListView) comments.findViewById(R.id.lv_main);
		MyCommentAdapter adapter = new MyCommentAdapter(comments, two);
		View recycled = adapter.getView(0, null, parent);
		assertNotNull(((ImageView) recycled.findViewById(R.id.iv_img)).getDrawable());
		adapter.getView(1, recycled, parent);
		assertNull(((ImageView) recycled.findViewById(R.id.iv_img)).getDrawable());
		comments.findViewById(R.id.tv_replycomment).performClick();
		// Passing shown as old makes the wait last until the replies tab's adapter has replaced
		// the comments one.
		awaitRows(comments, R.id.lv_main, shown, page1(replies));
		assertComments(comments, page1(replies));
		String picid = replies.getJSONObject(0).getString("picid");
		// The entry's name is read directly. XgddDetailActivity loads its data asynchronously, so
		// the name is awaited rather than read at once.
		String name = Backend.post("api/xgdd_detail.php", "id=" + picid + "&user_id=5").getString("name");
		XgddDetailActivity entry = open(comments, row(comments, R.id.lv_main, 0).findViewById(R.id.layout_item),
				XgddDetailActivity.class);
		Backend.await(() -> name.equals(text(entry, R.id.tv_name)));

		// The replies are paged to the end before the delete, so the reload after it has to fall
		// back to page 1.
		pullUp(comments, R.id.lv_main, replies);
		comments.findViewById(R.id.tv_shanchu_title).performClick();
		shown = rows(comments, R.id.lv_main);
		row(comments, R.id.lv_main, 0).findViewById(R.id.iv_yuandian_item).performClick();
		replies.remove(0);
		awaitRows(comments, R.id.lv_main, shown, page1(replies));
		assertComments(comments, page1(replies));

		comments.findViewById(R.id.tv_mycomment).performClick();
		// The current adapter is passed as old, so only the adapter installed for the comments tab
		// ends the wait.
		awaitRows(comments, R.id.lv_main, rows(comments, R.id.lv_main), page1(mine));
		pullUp(comments, R.id.lv_main, mine);
		comments.findViewById(R.id.tv_shanchu_title).performClick();
		shown = rows(comments, R.id.lv_main);
		row(comments, R.id.lv_main, 0).findViewById(R.id.iv_yuandian_item).performClick();
		mine.remove(0);
		awaitRows(comments, R.id.lv_main, shown, page1(mine));
		assertEquals(page1(mine).toString(), list("api/mycomment_list.php", "5", 10).toString());
		leaveWhileLoadingMore(main, main.findViewById(R.id.rl_wdpl), CommentActivity.class, R.id.lv_main, page1(mine));
	}

	private static void assertComments(Activity comments, JSONArray expected) throws Exception {
		for (int i = 0; i < expected.length(); i++) {
			// Row i's comment text must equal the expected row's comment field.
			assertEquals(expected.getJSONObject(i).getString("comment"), text(row(comments, R.id.lv_main, i), R.id.tv_commentcontent));
		}
	}

	@Test
	public void feedbackIsSentWithContactsAndEmptyIsRefused() throws Exception {
		// No login is written, so the feedback screen opens without a logged-in user.
		MainActivity main = myTab(null);
		FeedBackActivity feedback = open(main, main.findViewById(R.id.rl_yjfk), FeedBackActivity.class);
		feedback.findViewById(R.id.commitBtn).performClick();
		assertEquals("反馈内容不能为空", toast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.et_content)).setText("希望能多办几期故事接龙");
		((EditText) feedback.findViewById(R.id.et_tel)).setText("13800000001");
		((EditText) feedback.findViewById(R.id.et_qq)).setText("12345");
		// With content, tel and qq filled in, the submit toasts 发送成功 and finishes the activity.
		feedback.findViewById(R.id.commitBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送成功", toast());
		assertTrue(feedback.isFinishing());
		// The message is kept in the umeng_feedback preferences: its last conversation entry has
		// status sent. The contact is written later, so it is awaited before its tel and qq are
		// read.
		android.content.SharedPreferences fb = feedback.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		JSONArray sent = new JSONArray(fb.getString("conversation", "[]"));
		assertEquals("{\"content\":\"希望能多办几期故事接龙\",\"status\":\"sent\"}", sent.get(sent.length() - 1).toString());
		Backend.await(() -> fb.contains("user_contact"));
		JSONObject contact = new JSONObject(fb.getString("user_contact", ""));
		assertEquals("13800000001", contact.getString("tel"));
		assertEquals("12345", contact.getString("qq"));
	}

	@Test
	public void aboutAndAgreementPagesOpenInTheWebview() {
		MainActivity main = myTab(null);
		// The about row opens the web view with the title 关于我们 and a URL ending in /about.php.
		WebviewActivity about = open(main, main.findViewById(R.id.rl_gywm), WebviewActivity.class);
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/about.php"));

		// The agreement is reached through login, then register, then the 使用协议 link.
		LoginActivity login = open(main, main.findViewById(R.id.ll_maininfo), LoginActivity.class);
		RegisterActivity register = open(login, login.findViewById(R.id.iv_register), RegisterActivity.class);
		WebviewActivity agreement = open(register, register.findViewById(R.id.tv_syxy), WebviewActivity.class);
		assertEquals("使用协议", text(agreement, R.id.tv_title));
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/agreement.php"));
	}

	@Test
	public void clearCacheEmptiesTheCacheFoldersAndReportsTheSize() throws Exception {
		MainActivity main = myTab(null);
		// Each of the internal and external cache directories gets a 768 KiB file. The two
		// together make 1536 KiB, which is reported as 1.5MB.
		File[] dirs = { main.getCacheDir(), main.getExternalCacheDir() };
		for (File dir : dirs) {
			new File(dir, "img").mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "img/a.jpg"))) {
				out.write(new byte[768 * 1024]);
			}
		}
		main.findViewById(R.id.rl_qchc).performClick();
		assertEquals("成功清理缓存1.5MB", toast());
		for (File dir : dirs) {
			// Every cache directory must be empty afterwards, including the img folder created
			// above.
			assertEquals(0, dir.list().length);
		}
	}
}
