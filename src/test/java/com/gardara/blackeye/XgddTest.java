/*
 * Robolectric tests drive the app's picture feed, its entry pages, the big-picture viewer and the
 * photo-posting screen through real views. Each screen is checked against JSON fetched directly
 * from the same api endpoints with Backend.post. Backend.start runs before each test and
 * Backend.settle after it, and Backend.await polls a condition. openFeed sets the shared
 * controller, main and feed fields that item, openRow and openCamera then read, so every test
 * calls it before those helpers. Tests that add comments or blank a user name undo that in a
 * finally block, and fake device photos come from the Photos provider that devicePhotos fills.
 */
package com.gardara.blackeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardara.blackeye.activity.camera.CaremaActivity;
import com.gardara.blackeye.activity.myinfo.BigPicActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.activity.xgdd.XgddDetailActivity;
import com.gardara.blackeye.bean.CommentBean;
import com.gardara.blackeye.bean.XgddBean;
import com.gardara.blackeye.common.PullListView;
import com.gardara.blackeye.imgchoose.ImageChooseActivity;
import com.gardara.blackeye.imgchoose.PhotoPreviewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XgddTest {

	/**
	 * Kept so a test can pause, stop and destroy MainActivity while a delayed load is still
	 * pending.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PullListView feed;
	/**
	 * Set by openCamera; the posting test passes it back to main with the camera's result code, as
	 * the request the result answers.
	 */
	private Intent cameraIntent;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.settle();
	}

	/** The device's images: three small files of different sizes in MediaStore. */
	public static class Photos extends ContentProvider {
		/**
		 * Static so devicePhotos can fill it and the provider instance Robolectric creates can
		 * read it; devicePhotos clears it first, so each test sees only its own files.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns only the DATA column, with one row per stored path, whatever projection,
			// selection or order is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	/**
	 * Width and height pairs, one per fake photo; the posting test later checks the upload against
	 * index 2, which is 40 by 80.
	 */
	private static final int[][] SIZES = { { 60, 40 }, { 50, 50 }, { 40, 80 }, { 30, 30 }, { 20, 40 }, { 40, 20 }, { 30, 60 } };

	private static void devicePhotos() throws Exception {
		Photos.paths.clear();
		for (int i = 0; i < SIZES.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(SIZES[i][0], SIZES[i][1], Bitmap.Config.ARGB_8888);
			// Adding i * 0x300000 gives each bitmap a different fill, so no two files hold the
			// same pixels.
			bitmap.eraseColor(0xff204080 + i * 0x300000);
			// Index 1 is written as PNG and all the others as JPEG at quality 90, so the chooser
			// is fed both formats.
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + (i == 1 ? ".png" : ".jpg"));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(i == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
			Photos.paths.add(file.getPath());
		}
		// Registers Photos under the MediaStore images authority, so the app's image queries on
		// that authority are answered from Photos.paths.
		Robolectric.setupContentProvider(Photos.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
	}

	private static void idle(int ms) {
		// Main-looper tasks do not run by themselves here; idleFor moves the fake clock ahead and
		// runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for an image loaded by Picasso, whose dispatcher batches results on the (fake) clock. */
	private static void awaitImage(ImageView view) throws Exception {
		// Each check moves the clock 200 ms, so batched Picasso results are delivered before the
		// drawable type is tested.
		Backend.await(() -> {
			idle(200);
			return view.getDrawable() instanceof BitmapDrawable;
		});
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static BaseAdapter rows(ListView list) {
		// The feed and comment lists carry headers, so their adapter is a HeaderViewListAdapter
		// that has to be unwrapped to reach data positions. This returns null before any adapter
		// is set, and count turns that into 0, so await conditions can be polled while loading is
		// still in progress.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView list) {
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private XgddBean item(int i) {
		return (XgddBean) rows(feed).getItem(i);
	}

	private static JSONObject detail(String id, String uid) throws Exception {
		// Logged-out checks pass an empty uid.
		return Backend.post("api/xgdd_detail.php", "id=" + id + "&user_id=" + uid);
	}

	/** Starts MainActivity (logged in as uid unless null) on the 星光大道 tab and waits for its first page. */
	private void openFeed(String uid) throws Exception {
		// A null uid leaves the app logged out.
		if (uid != null) {
			Backend.logIn(uid, "1380000000" + uid);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tab_xgdd).performClick();
		// The list sits on pager page index 2; Backend.page supplies that page's view so
		// lv_picture can be looked up.
		feed = (PullListView) Backend.page((ViewPager) main.findViewById(R.id.main_pager), 2).findViewById(R.id.lv_picture);
		// Returns only once the first page has rows, so item(0) is usable straight away.
		Backend.await(() -> count(feed) > 0);
	}

	/** Taps feed row i and opens the entry's page it starts, with its details and comments loaded. */
	private XgddDetailActivity openRow(int i) throws Exception {
		// i is a data position in the unwrapped adapter; clicking a freshly built row view must
		// start the entry page with that row's id as the "id" extra.
		rows(feed).getView(i, null, feed).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(XgddDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(item(i).getId(), intent.getStringExtra("id"));
		XgddDetailActivity detail = Robolectric.buildActivity(XgddDetailActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.lv_picture);
		// Waits for both the comment adapter and the header's name, because the details and the
		// comments arrive separately.
		Backend.await(() -> rows(list) != null && text(header(detail), R.id.tv_name).length() > 0);
		return detail;
	}

	/** The entry's header (name, images, hearts, comment count): the list's second header. */
	private static View header(XgddDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.lv_picture);
		// Position 0 is a different header, so the entry block is requested at position 1.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
	}

	private static void assertStarts(Class<?> cls, android.app.Activity from) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedLoadsPagesOnPullUpAndReloadsOnPullDown() throws Exception {
		openFeed(null);
		// The reference first page, fetched outside the app with the same paging parameters.
		JSONArray page1 = Backend.post("api/xgdd_list.php", "page=1&count=10").getJSONArray("list");
		assertEquals(10, count(feed));
		for (int i = 0; i < 10; i++) {
			JSONObject entry = page1.getJSONObject(i);
			View row = rows(feed).getView(i, null, feed);
			assertEquals(entry.getString("name"), text(row, R.id.tv_name));
			for (String key : new String[] { "bloodtype", "horoscope", "height", "weight" }) {
				assertTrue(text(row, R.id.tv_detail).contains(entry.getString(key)));
			}
			assertEquals(entry.getString("description"), text(row, R.id.tv_description));
			assertEquals(entry.getString("commentnum"), text(row, R.id.tv_pinglun));
			assertEquals(entry.getString("zannum"), text(row, R.id.tv_zan));
		}
		ImageView image = (ImageView) rows(feed).getView(0, null, feed).findViewById(R.id.draweeView);
		awaitImage(image);

		// Walks the pages the app should request: with shown = 10 it fetches page 2, with 20 page
		// 3, and so on. It stops after the first reply with fewer than 10 entries, so an exact
		// multiple of 10 costs one extra empty round.
		int shown = 10;
		JSONArray page;
		do {
			page = Backend.post("api/xgdd_list.php", "page=" + (shown / 10 + 1) + "&count=10").getJSONArray("list");
			Backend.pullUp(feed);
			int expected = shown + page.length();
			Backend.await(() -> count(feed) == expected);
			if (page.length() > 0) {
				// Each new page must be appended after the rows already shown, starting with that
				// page's first id.
				assertEquals(page.getJSONObject(0).getString("id"), item(shown).getId());
			}
			shown = expected;
		} while (page.length() == 10);
		// Pulling past the last page must show the no-more-data toast and leave the count
		// unchanged.
		Backend.pullUp(feed);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, count(feed));

		// scroll back up, then drag down past the top
		feed.setSelection(0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// Down at y=10, then moves every 30 px from 40 to 340, then up at 340, so the list is
		// dragged 330 px downward from its top.
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 340; y += 30) {
			feed.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 340, 0));
		// The refresh is delayed, so the clock is moved 2.1 s before checking that only page 1
		// remains.
		idle(2100);
		Backend.await(() -> count(feed) == 10);
		assertEquals(page1.getJSONObject(0).getString("id"), item(0).getId());

		// pulled up again and left within the 2 s: the load must not run once the screen is gone
		feed.setSelection(count(feed) - 1);
		idle(100);
		// Destroying the activity and then running the fake clock past the delay is the whole
		// check: the test fails only if the pending load throws.
		controller.pause().stop().destroy();
		idle(2100);
	}

	@Test
	public void entryPageShowsTheEntryAndLoadsMoreComments() throws Exception {
		openFeed(null);
		String id = item(0).getId();
		List<String> added = new ArrayList<>();
		try {
			// Adds 11 comments before the page opens, so at least 11 exist and the first page of
			// 10 cannot hold them all.
			addComments(id, added);
			XgddDetailActivity detail = openRow(0);
			JSONObject entry = detail(id, "");
			// count=100 fetches every comment in one reply, which is then compared with the app's
			// paged list.
			JSONObject comments = Backend.post("api/comment_list.php", "id=" + id + "&page=1&count=100");
			View header = header(detail);
			assertEquals(entry.getString("name"), text(header, R.id.tv_name));
			// The short info block must contain each of these nine fields from the detail reply.
			for (String key : new String[] { "bloodtype", "horoscope", "height", "weight", "birthday", "place", "school",
					"interest", "description" }) {
				assertTrue(text(header, R.id.tv_shortinfo).contains(entry.getString(key)));
			}
			int images = entry.getJSONArray("imgurl").length();
			// Both the image pager and its indicator group must have one entry per image URL.
			assertEquals(images, ((ViewPager) header.findViewById(R.id.guidePages)).getAdapter().getCount());
			assertEquals(images, ((ViewGroup) header.findViewById(R.id.viewGroup)).getChildCount());
			assertEquals(comments.getString("commentnum"), text(header, R.id.comment_num));

			ListView list = (ListView) detail.findViewById(R.id.lv_picture);
			JSONArray all = comments.getJSONArray("list");
			assertEquals(10, count(list));
			View row = rows(list).getView(0, null, list);
			assertEquals(all.getJSONObject(0).getString("name"), text(row, R.id.tv_name));
			assertEquals(all.getJSONObject(0).getString("comment"), text(row, R.id.tv_comment));
			// One pull-up must bring the list to the full comment count; position 10 is the 11th
			// comment, the first one on page 2.
			Backend.pullUp(list);
			Backend.await(() -> count(list) == all.length());
			assertEquals(all.getJSONObject(10).getString("comment"), ((CommentBean) rows(list).getItem(10)).getComment());
		} finally {
			// Deletes only the 11 comments recorded by addComments, even when an assertion failed.
			Backend.deleteAll("api/comment_delete.php", "id", added);
		}
	}

	/** Adds 11 comments by user 3 to the entry, one more than a page, noting their ids. */
	private static void addComments(String id, List<String> added) throws Exception {
		for (int i = 0; i < 11; i++) {
			// The id from each commit reply is recorded so the finally block can delete it.
			added.add(Backend.post("api/comment_commit.php", "id=" + id + "&user_id=3&comment=xgdd" + i).getString("id"));
		}
	}

	@Test
	public void heartsLikeAndTakeBackAndTheStateIsKept() throws Exception {
		openFeed("2");
		String id = item(0).getId();
		// If user 2 already likes the entry, posting once more to api/zan.php is used to put it
		// back to not liked, so the test starts from the unliked state.
		if (detail(id, "2").getString("zan").equals("1")) {
			Backend.post("api/zan.php", "id=" + id + "&user_id=2");
		}
		View header = header(openRow(0));
		View not = header.findViewById(R.id.iv_zan_not);
		View yes = header.findViewById(R.id.iv_zan_yes);
		assertEquals(View.VISIBLE, not.getVisibility());
		not.performClick();
		// Clicking swaps the icons only after the request returns, so the swap is awaited before
		// the server is asked.
		Backend.await(() -> yes.getVisibility() == View.VISIBLE && not.getVisibility() == View.INVISIBLE);
		assertEquals("1", detail(id, "2").getString("zan"));

		// A second entry page is opened from the same feed row to show that the liked state is
		// reloaded from the server.
		View again = header(openRow(0));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_zan_yes).getVisibility());
		again.findViewById(R.id.iv_zan_yes).performClick();
		Backend.await(() -> again.findViewById(R.id.iv_zan_not).getVisibility() == View.VISIBLE);
		assertEquals("0", detail(id, "2").getString("zan"));
	}

	@Test
	public void sentCommentClearsTheFieldAndAppearsAndEmptyIsRefused() throws Exception {
		openFeed("3");
		String id = item(0).getId();
		List<String> added = new ArrayList<>();
		try {
			addComments(id, added);
			XgddDetailActivity detail = openRow(0);
			EditText field = (EditText) detail.findViewById(R.id.et_comment);
			// Text made only of spaces must be refused with a toast, just as empty text is.
			field.setText("  ");
			detail.findViewById(R.id.send).performClick();
			assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

			// paged on, the list still comes back from page 1
			ListView list = (ListView) detail.findViewById(R.id.lv_picture);
			Backend.pullUp(list);
			// More than 10 rows proves page 2 was loaded before the comment is sent.
			Backend.await(() -> count(list) > 10);
			// nanoTime makes the text unique, so the match below cannot be an older comment.
			String comment = "xgdd 评论 " + System.nanoTime();
			field.setText(comment);
			detail.findViewById(R.id.send).performClick();
			// After sending, the list must shrink back to exactly one page, with the new comment
			// first.
			Backend.await(() -> count(list) == 10 && comment.equals(((CommentBean) rows(list).getItem(0)).getComment()));
			assertEquals("", field.getText().toString());
			JSONObject reply = Backend.post("api/comment_list.php", "id=" + id + "&page=1&count=10");
			assertEquals(comment, reply.getJSONArray("list").getJSONObject(0).getString("comment"));
			// The header's count must match the server's count after the new comment.
			assertEquals(reply.getString("commentnum"), text(header(detail), R.id.comment_num));
		} finally {
			Backend.deleteAll("api/comment_delete.php", "id", added);
		}
	}

	@Test
	public void imageOpensBigPicturesAtThatImageAndATapCloses() throws Exception {
		openFeed(null);
		int row = 0;
		// Finds the first feed row whose entry has at least two images, so position 1 exists.
		while (detail(item(row).getId(), "").getJSONArray("imgurl").length() < 2) {
			row++;
		}
		JSONArray urls = detail(item(row).getId(), "").getJSONArray("imgurl");
		List<String> urlList = new ArrayList<>();
		for (int i = 0; i < urls.length(); i++) {
			urlList.add(urls.getString(i));
		}
		XgddDetailActivity detail = openRow(row);
		ViewPager pages = (ViewPager) header(detail).findViewById(R.id.guidePages);
		assertTrue(pages.getChildCount() > 0);
		// Clicking the first page view starts the viewer with the full URL list.
		pages.getChildAt(0).performClick();
		assertEquals(urlList, shadowOf(detail).getNextStartedActivity().getSerializableExtra("imgList"));
		pages.setCurrentItem(1);
		// Clicking the pager after moving to page 1 must pass position 1 along with the same list.
		pages.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(urlList, intent.getSerializableExtra("imgList"));
		assertEquals(1, intent.getIntExtra("position", -1));

		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.vp_bigpic);
		assertEquals(urls.length(), pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
		// position, so this finds the fragment for page 1.
		android.support.v4.app.Fragment page = big.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_bigpic + ":1");
		assertEquals(urls.getString(1), page.getArguments().getString("url"));
		// A single tap on the big image must finish the viewer.
		page.getView().findViewById(R.id.iv_bigpic).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void shareHandsTheShareUrlToTheChooser() throws Exception {
		openFeed(null);
		String id = item(0).getId();
		XgddDetailActivity detail = openRow(0);
		detail.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps the send intent; its text must contain the share URL from the detail
		// reply.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(detail(id, "").getString("shareurl")));
	}

	private CaremaActivity openCamera() {
		main.findViewById(R.id.iv_camera).performClick();
		// The intent is kept so the camera's result can later be matched to this request.
		cameraIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(CaremaActivity.class.getName(), cameraIntent.getComponent().getClassName());
		return Robolectric.buildActivity(CaremaActivity.class, cameraIntent).setup().get();
	}

	/** + → the device's images; picks the first n and returns them. */
	private static void choose(CaremaActivity camera, int n) {
		// The plus button starts the image chooser; its grid must list every fake photo before the
		// first n are picked.
		camera.findViewById(R.id.tv_addimg).performClick();
		Intent intent = shadowOf(camera).getNextStartedActivity();
		ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, intent).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gv_images);
		assertEquals(Photos.paths.size(), grid.getAdapter().getCount());
		for (int i = 0; i < n; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		chooser.findViewById(R.id.btn_finish).performClick();
		// The chooser's result is handed back to the camera under the chooser's own start intent.
		shadowOf(camera).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static void assertGrid(CaremaActivity camera, int photos) throws Exception {
		// There are nine slots; the first photos slots must be visible with a loaded image, and
		// the rest must be GONE.
		int[] slots = { R.id.camera_one, R.id.camera_two, R.id.camera_three, R.id.camera_four, R.id.camera_five, R.id.camera_six,
				R.id.camera_seven, R.id.camera_eight, R.id.camera_nine };
		for (int i = 0; i < slots.length; i++) {
			ImageView slot = (ImageView) camera.findViewById(slots[i]);
			assertEquals(i < photos ? View.VISIBLE : View.GONE, slot.getVisibility());
			if (i < photos) {
				awaitImage(slot);
			}
		}
	}

	@Test
	public void postingPhotosUploadsThemAndTheFeedShowsTheNewEntryFirst() throws Exception {
		devicePhotos();
		openFeed("2");
		// paged on, the feed still comes back from the camera at page 1
		Backend.pullUp(feed);
		// Page 2 is loaded first, so the later check shows that returning from the camera reloads
		// from page 1.
		Backend.await(() -> count(feed) > 10);
		CaremaActivity camera = openCamera();
		JSONObject user = Backend.post("api/user_info.php?user_id=2", "");
		// The camera screen fills in the user's name and avatar from the server, so both are
		// awaited.
		Backend.await(() -> text(camera.findViewById(android.R.id.content), R.id.tv_namecamera).equals(user.getString("user_name")));
		ImageView avatar = (ImageView) camera.findViewById(R.id.iv_headimgcamera);
		awaitImage(avatar);

		choose(camera, 7);
		assertTrue(camera.findViewById(R.id.camera_seven).isShown());
		int[] deletes = { R.id.btn_gridfour, R.id.btn_gridfive, R.id.btn_gridsix, R.id.btn_gridseven };
		// With n from 7 down to 4, deletes[n - 4] removes the last shown photo each time: n=7 uses
		// btn_gridseven and n=4 uses btn_gridfour, leaving 3.
		for (int n = 7; n > 3; n--) {
			assertGrid(camera, n);
			camera.findViewById(deletes[n - 4]).performClick();
		}
		assertGrid(camera, 3);
		camera.findViewById(R.id.camera_two).performClick();
		Intent intent = shadowOf(camera).getNextStartedActivity();
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
		// Deleting in the preview of slot two removes the second photo; btn_gridone then removes
		// the first, leaving only the third photo.
		preview.findViewById(R.id.btn_delete).performClick();
		shadowOf(camera).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertGrid(camera, 2);
		camera.findViewById(R.id.btn_gridone).performClick();
		assertGrid(camera, 1);

		camera.findViewById(R.id.tv_fabu).performClick();
		// Publishing uploads and then finishes the camera; its result code is passed to main to
		// start the feed reload.
		Backend.await(camera::isFinishing);
		shadowOf(main).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), null);
		JSONObject mine = Backend.post("api/myxgdd_list.php", "user_id=2&page=1&count=1").getJSONArray("list").getJSONObject(0);
		// The feed's first row must become the user's newest entry, which has exactly one image.
		Backend.await(() -> item(0).getId().equals(mine.getString("id")));
		assertEquals(user.getString("user_name"), item(0).getName());
		JSONArray images = mine.getJSONArray("imglist");
		assertEquals(1, images.length());
		// the photo left is the third one (40 x 80), sent as a real image file
		BufferedImage sent = ImageIO.read(new URL(images.getString(0)));
		// ImageIO fetches and decodes the stored URL, so the sizes are read from the uploaded
		// image itself.
		assertEquals(SIZES[2][0], sent.getWidth());
		assertEquals(SIZES[2][1], sent.getHeight());
	}

	@Test
	public void postingRefusesNoPhotoAndNoNickName() throws Exception {
		devicePhotos();
		String name = Backend.post("api/user_info.php?user_id=3", "").getString("user_name");
		// Blanks user 3's name; the original is saved first and restored in the finally block,
		// URL-encoded.
		Backend.post("api/user_edit.php", "user_id=3&user_name=");
		try {
			openFeed("3");
			CaremaActivity camera = openCamera();
			// The camera stores the fetched profile under nick_name in the app's preferences; the
			// check waits for it so the publish check sees the blank name.
			Backend.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0)
					.contains("nick_name"));
			camera.findViewById(R.id.tv_fabu).performClick();
			// With no photo chosen, publishing is refused before the name is checked.
			assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
			choose(camera, 1);
			camera.findViewById(R.id.tv_fabu).performClick();
			// With a photo but a blank name, the refusal now concerns the profile.
			assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.post("api/user_edit.php", "user_id=3&user_name=" + URLEncoder.encode(name, "UTF-8"));
		}
	}

	@Test
	public void loggedOutCameraHeartAndSendOpenLogin() throws Exception {
		openFeed(null);
		main.findViewById(R.id.iv_camera).performClick();
		// Logged out, the camera button, the heart and send each start LoginActivity instead of
		// acting.
		assertStarts(LoginActivity.class, main);
		XgddDetailActivity detail = openRow(0);
		header(detail).findViewById(R.id.iv_zan_not).performClick();
		assertStarts(LoginActivity.class, detail);
		((EditText) detail.findViewById(R.id.et_comment)).setText("xgdd");
		detail.findViewById(R.id.send).performClick();
		assertStarts(LoginActivity.class, detail);
	}
}
