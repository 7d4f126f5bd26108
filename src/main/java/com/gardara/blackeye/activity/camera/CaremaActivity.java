/*
 * Lets the user collect up to nine photos in a three-by-three grid, preview or delete each one,
 * and post them all in one multipart request with the uid read from spn. Photos picked in
 * ImageChooseActivity arrive as a Gson-encoded map and are merged into imageMap. imageList is then
 * rebuilt from the map's values in insertion order. updateView redraws the grid from imageList's
 * size and sets the nine isChoose flags that onClick checks before opening a preview. Deletions,
 * from a grid button or from a RESULT_OK returned by PhotoPreviewActivity, remove the map entry
 * and the list entry and then redraw. Profile data is fetched on create and again when the detail
 * screen returns result code 1, stored through editor, and shown in the header by refresh.
 */
package com.gardara.blackeye.activity.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.http.LoadControler;
import android.http.RequestManager;
import android.http.RequestMap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.myinfo.DetailActivity;
import com.gardara.blackeye.bean.HopeBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.ImageUtils;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.imgchoose.ImageChooseActivity;
import com.gardara.blackeye.imgchoose.PhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拍照Activity
 * 
 */
public class CaremaActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which ImageChooseActivity's result carries the picked images as a
	 * JSON object string. onActivityResult decodes that string into a LinkedHashMap<String,
	 * String>.
	 */
	public static final String IMAGE_MAP = "image_map";
	/**
	 * Holds the compressed file most recently written by httpRequst. It is overwritten for each
	 * image, so after the loop it refers to the last one.
	 */
	private File file;
	private ImageView iv_back;
	/**
	 * Image button that launches ImageChooseActivity and passes it the number of photos already
	 * held.
	 */
	private ImageView tv_addimg;
	// 拍照的九宫格ImageView
	private ImageView camera_one, camera_two, camera_three, camera_four,
			camera_five, camera_six, camera_seven, camera_eight, camera_nine;
	// 删除拍照的按钮
	private Button bt_gridone, bt_gridtwo, bt_gridthree, bt_gridfour,
			bt_gridfive, bt_gridsix, bt_gridseven, bt_grideight, bt_gridnine;
	/**
	 * Publish control. Its click checks the photo count and the stored nick_name before calling
	 * httpRequst.
	 */
	private TextView tv_fabu;
	/**
	 * Loading dialog shown while an upload is in progress. Every branch of requestListener
	 * dismisses it, and so does the failure path in httpRequst.
	 */
	private Dialog myDialog;
	/* 保存图片Map */
	private LinkedHashMap<String, String> imageMap = new LinkedHashMap<String, String>();
	/* 保存图片List地址 */
	private List<String> imageList = new ArrayList<String>();
	// 上传时每张图片的临时文件名
	private String[] imgParams = { "imgurl1", "imgurl2", "imgurl3", "imgurl4",
			"imgurl5", "imgurl6", "imgurl7", "imgurl8", "imgurl9" };

	/**
	 * Second and third grid rows. updateView shows ll_cameramid from four photos up and
	 * ll_cameralow from seven up, so slots four to six and seven to nine appear only when they
	 * hold images.
	 */
	private LinearLayout ll_cameramid, ll_cameralow;
	// 九个控制层的info
	private boolean isChooseOne = false;
	/**
	 * For any list of at most nine images, after each updateView the flag for slot N is true
	 * exactly when imageList.size() >= N. onClick reads these flags, so a tap on a slot that has
	 * no image never calls imageList.get.
	 */
	private boolean isChooseTwo = false;
	private boolean isChooseThree = false;
	private boolean isChooseFour = false;
	private boolean isChooseFive = false;
	private boolean isChooseSix = false;
	private boolean isChooseSeven = false;
	private boolean isChooseEight = false;
	private boolean isChooseNine = false;

	/**
	 * Profile header showing the nickname and avatar. Tapping it opens DetailActivity with request
	 * code 1.
	 */
	private RelativeLayout rl_info;
	// 显示昵称
	private TextView tv_namecamera;
	// 头像
	private ImageView iv_headimgcamera;

	/**
	 * A new Intent is stored here on each tap of the add button.
	 */
	private Intent chooseIntent;
	/**
	 * Request code for the image chooser. onActivityResult acts on it only when the result is also
	 * RESULT_OK.
	 */
	public final int CHOOSE_IMAGE = 0x00;
	/**
	 * The preview and detail screens are launched with the literal request code 1, which is the
	 * same value as this field.
	 */
	public final int CLICK_IMAGE = 0x01;
	/**
	 * Keeps the handle returned by RequestManager.post for the upload request.
	 */
	private LoadControler mLoadControler = null;
	/**
	 * Callbacks for the upload posted by httpRequst. Every outcome ends by dismissing myDialog.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		// Left empty because httpRequst shows the dialog itself before posting.
		@Override
		public void onRequest() {

		}

		// The outcome depends on the response body. A recode of "0" means success, any other
		// recode shows the server's msg, and a missing recode or a JSON error gives a generic
		// failure toast.
		@Override
		public void onSuccess(String response, String url, int actionId) {
			// Logs the raw body before parsing, so even replies that fail to parse appear in the
			// log.
			Log.d("response == ", response);
			JSONObject json;
			// A body that is not a JSON object, or one that has recode but no msg key, throws here
			// and lands in the catch block below.
			try {
				json = new JSONObject(response);

				if (json.has("recode")) {

					String recode = json.getString("recode");
					String msg = json.getString("msg");
					// recode is read with getString, so a numeric 0 in the JSON is converted to
					// "0" and still matches.
					if (recode.equals("0")) {

						// 表示成功
						CustomToast.showToast(CaremaActivity.this, "发布成功", 2000);
						myDialog.dismiss();
						// Result code 6 tells the calling screen the upload succeeded. The back
						// arrow and the back key return RESULT_CANCELED instead.
						setResult(6);
						finish();
					} else {
						// Failure reported by the server: its msg text is shown and the activity
						// stays open with the grid intact, so publishing can be tried again.
						CustomToast.showToast(CaremaActivity.this, msg, 2000);
						myDialog.dismiss();
					}
				} else {
					CustomToast.showToast(CaremaActivity.this, "发布失败", 2000);
					myDialog.dismiss();
				}
			} catch (Exception e) {
				CustomToast.showToast(CaremaActivity.this, "发布失败", 2000);
				myDialog.dismiss();
			}
		}

		// Transport or HTTP failures reported by RequestManager get the same toast as an
		// unparsable reply.
		@Override
		public void onError(String errorMsg, String url, int actionId) {
			CustomToast.showToast(CaremaActivity.this, "发布失败", 2000);
			myDialog.dismiss();
		}
	};
	/**
	 * These three lists are forwarded to DetailActivity. They start as the caller's intent extras
	 * and are replaced after each successful profile fetch.
	 */
	private ArrayList<HopeBean> hopeBeanList;
	private ArrayList<HopeBean> xingzuoBeanList;
	private ArrayList<HopeBean> xuexingBeanList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every view by id.
		setContentView(R.layout.activity_carema);
		// 导航条的隐藏
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// The dialog is built once here and reused for every upload attempt.
		myDialog = LoadingDialog.createLoadingDialog(CaremaActivity.this);
		// Touching outside the dialog does not close it, so it stays up until requestListener or
		// the failure path in httpRequst dismisses it.
		myDialog.setCanceledOnTouchOutside(false);
		// initView ends with refresh, so values already stored in spn appear immediately. The
		// fetch below refreshes the header again when its response arrives.
		initView();
		// Fetches the profile fields and option lists for the stored uid. On success it posts
		// handler message 0, which runs refresh.
		httpGetUserInfo("http://photoapp.example/api/user_info.php");
	}

	/**
	 * The unchecked casts are needed because the lists arrive as Serializable extras. If the
	 * caller left any of them out, getSerializableExtra returns null and that field stays null
	 * until the profile fetch replaces it.
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_fabu = (TextView) findViewById(R.id.tv_fabu);
		hopeBeanList = (ArrayList<HopeBean>) getIntent().getSerializableExtra(
				"hopeBeanList");
		xingzuoBeanList = (ArrayList<HopeBean>) getIntent()
				.getSerializableExtra("xingzuoBeanList");
		xuexingBeanList = (ArrayList<HopeBean>) getIntent()
				.getSerializableExtra("xuexingBeanList");

		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		tv_namecamera = (TextView) findViewById(R.id.tv_namecamera);
		iv_headimgcamera = (ImageView) findViewById(R.id.iv_headimgcamera);
		ll_cameramid = (LinearLayout) findViewById(R.id.ll_imgaddmidd);
		ll_cameralow = (LinearLayout) findViewById(R.id.ll_imgaddlow);
		// 拍照imageview
		tv_addimg = (ImageView) findViewById(R.id.tv_addimg);
		camera_one = (ImageView) findViewById(R.id.camera_one);
		camera_two = (ImageView) findViewById(R.id.camera_two);
		camera_three = (ImageView) findViewById(R.id.camera_three);
		camera_four = (ImageView) findViewById(R.id.camera_four);
		camera_five = (ImageView) findViewById(R.id.camera_five);
		camera_six = (ImageView) findViewById(R.id.camera_six);
		camera_seven = (ImageView) findViewById(R.id.camera_seven);
		camera_eight = (ImageView) findViewById(R.id.camera_eight);
		camera_nine = (ImageView) findViewById(R.id.camera_nine);
		// 删除按钮
		bt_gridone = (Button) findViewById(R.id.btn_gridone);
		bt_gridtwo = (Button) findViewById(R.id.btn_gridtwo);
		bt_gridthree = (Button) findViewById(R.id.btn_gridthree);
		bt_gridfour = (Button) findViewById(R.id.btn_gridfour);
		bt_gridfive = (Button) findViewById(R.id.btn_gridfive);
		bt_gridsix = (Button) findViewById(R.id.btn_gridsix);
		bt_gridseven = (Button) findViewById(R.id.btn_gridseven);
		bt_grideight = (Button) findViewById(R.id.btn_grideight);
		bt_gridnine = (Button) findViewById(R.id.btn_gridnine);
		// All nine delete buttons, the nine slots, the add button, the header, the publish control
		// and the back arrow share this activity as their listener. onClick tells them apart by
		// view id.
		bt_gridone.setOnClickListener(this);
		bt_gridtwo.setOnClickListener(this);
		bt_gridthree.setOnClickListener(this);
		bt_gridfour.setOnClickListener(this);
		bt_gridfive.setOnClickListener(this);
		bt_gridsix.setOnClickListener(this);
		bt_gridseven.setOnClickListener(this);
		bt_grideight.setOnClickListener(this);
		bt_gridnine.setOnClickListener(this);

		tv_addimg.setOnClickListener(this);
		camera_one.setOnClickListener(this);
		camera_two.setOnClickListener(this);
		camera_three.setOnClickListener(this);
		camera_four.setOnClickListener(this);
		camera_five.setOnClickListener(this);
		camera_six.setOnClickListener(this);
		camera_seven.setOnClickListener(this);
		camera_eight.setOnClickListener(this);
		camera_nine.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		tv_fabu.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// 刷新的操作
		refresh();
	}

	/*
	 * 发布时动态改变layout对应图片位置的动态方法
	 */
	public void updateView() {

		// Each branch is chosen by imageList.size(). For a size n it shows slots one to n and
		// their delete buttons, hides the rest, and sets the first n isChoose flags. A size above
		// nine matches no branch and leaves the grid unchanged. Example: with five images, slots
		// one to five show thumbnails, the middle row is shown, and the low row is hidden.
		if (imageList.size() <= 0) {
			// 大的控件都隐藏start
			camera_one.setVisibility(View.GONE);
			camera_two.setVisibility(View.GONE);
			camera_three.setVisibility(View.GONE);
			camera_four.setVisibility(View.GONE);
			camera_five.setVisibility(View.GONE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);

			bt_gridone.setVisibility(View.GONE);
			bt_gridtwo.setVisibility(View.GONE);
			bt_gridthree.setVisibility(View.GONE);
			bt_gridfour.setVisibility(View.GONE);
			bt_gridfive.setVisibility(View.GONE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 大的控件都隐藏end
			isChooseOne = false;
			isChooseTwo = false;
			isChooseThree = false;
			isChooseFour = false;
			isChooseFive = false;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() > 0 && imageList.size() == 1) {
			// 只选择了一张照片start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.GONE);
			camera_three.setVisibility(View.GONE);
			camera_four.setVisibility(View.GONE);
			camera_five.setVisibility(View.GONE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			// Each thumbnail is compressed with compressImage at 100 by 100, written to
			// temp_imgN.jpg (N is the slot number) and loaded by Picasso. skipMemoryCache matters
			// because the same file name is reused for whatever image sits in that slot. After a
			// delete shifts the list, a memory-cached bitmap for that name would still show the
			// old photo.
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			// One to three photos fit in the first row, so both lower rows are hidden.
			ll_cameralow.setVisibility(View.GONE);
			ll_cameramid.setVisibility(View.GONE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.GONE);
			bt_gridthree.setVisibility(View.GONE);
			bt_gridfour.setVisibility(View.GONE);
			bt_gridfive.setVisibility(View.GONE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 只选择了一张照片end
			isChooseOne = true;
			isChooseTwo = false;
			isChooseThree = false;
			isChooseFour = false;
			isChooseFive = false;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 2) {
			// 两张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.GONE);
			camera_four.setVisibility(View.GONE);
			camera_five.setVisibility(View.GONE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			ll_cameralow.setVisibility(View.GONE);
			ll_cameramid.setVisibility(View.GONE);

			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.GONE);
			bt_gridfour.setVisibility(View.GONE);
			bt_gridfive.setVisibility(View.GONE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 两张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = false;
			isChooseFour = false;
			isChooseFive = false;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 3) {
			// 三张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.GONE);
			camera_five.setVisibility(View.GONE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			ll_cameralow.setVisibility(View.GONE);
			ll_cameramid.setVisibility(View.GONE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.GONE);
			bt_gridfive.setVisibility(View.GONE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = false;
			isChooseFive = false;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
			// 三张照片选择end
		} else if (imageList.size() == 4) {
			// 四张照片start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.GONE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			// With four photos the fourth slot sits in the middle row, so that row becomes visible
			// while the low row stays hidden.
			ll_cameralow.setVisibility(View.GONE);
			ll_cameramid.setVisibility(View.VISIBLE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.GONE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 四张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = false;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 5) {
			// 五张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.VISIBLE);
			camera_six.setVisibility(View.GONE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img5.jpg",
							ImageUtils.compressImage(imageList.get(4), 100, 100)))
					.skipMemoryCache().into(camera_five);
			ll_cameramid.setVisibility(View.VISIBLE);
			ll_cameralow.setVisibility(View.GONE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.VISIBLE);
			bt_gridsix.setVisibility(View.GONE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 五张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = true;
			isChooseSix = false;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 6) {
			// 6张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.VISIBLE);
			camera_six.setVisibility(View.VISIBLE);
			camera_seven.setVisibility(View.GONE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img5.jpg",
							ImageUtils.compressImage(imageList.get(4), 100, 100)))
					.skipMemoryCache().into(camera_five);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img6.jpg",
							ImageUtils.compressImage(imageList.get(5), 100, 100)))
					.skipMemoryCache().into(camera_six);
			ll_cameramid.setVisibility(View.VISIBLE);
			ll_cameralow.setVisibility(View.GONE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.VISIBLE);
			bt_gridsix.setVisibility(View.VISIBLE);
			bt_gridseven.setVisibility(View.GONE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 六张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = true;
			isChooseSix = true;
			isChooseSeven = false;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 7) {
			// 7张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.VISIBLE);
			camera_six.setVisibility(View.VISIBLE);
			camera_seven.setVisibility(View.VISIBLE);
			camera_eight.setVisibility(View.GONE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img5.jpg",
							ImageUtils.compressImage(imageList.get(4), 100, 100)))
					.skipMemoryCache().into(camera_five);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img6.jpg",
							ImageUtils.compressImage(imageList.get(5), 100, 100)))
					.skipMemoryCache().into(camera_six);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img7.jpg",
							ImageUtils.compressImage(imageList.get(6), 100, 100)))
					.skipMemoryCache().into(camera_seven);
			// At seven photos the seventh slot starts the low row, so both lower rows are shown
			// from here on.
			ll_cameramid.setVisibility(View.VISIBLE);
			ll_cameralow.setVisibility(View.VISIBLE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.VISIBLE);
			bt_gridsix.setVisibility(View.VISIBLE);
			bt_gridseven.setVisibility(View.VISIBLE);
			bt_grideight.setVisibility(View.GONE);
			bt_gridnine.setVisibility(View.GONE);
			// 七张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = true;
			isChooseSix = true;
			isChooseSeven = true;
			isChooseEight = false;
			isChooseNine = false;
		} else if (imageList.size() == 8) {
			// 8张照片选择start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.VISIBLE);
			camera_six.setVisibility(View.VISIBLE);
			camera_seven.setVisibility(View.VISIBLE);
			camera_eight.setVisibility(View.VISIBLE);
			camera_nine.setVisibility(View.GONE);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img5.jpg",
							ImageUtils.compressImage(imageList.get(4), 100, 100)))
					.skipMemoryCache().into(camera_five);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img6.jpg",
							ImageUtils.compressImage(imageList.get(5), 100, 100)))
					.skipMemoryCache().into(camera_six);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img7.jpg",
							ImageUtils.compressImage(imageList.get(6), 100, 100)))
					.skipMemoryCache().into(camera_seven);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img8.jpg",
							ImageUtils.compressImage(imageList.get(7), 100, 100)))
					.skipMemoryCache().into(camera_eight);
			ll_cameramid.setVisibility(View.VISIBLE);
			ll_cameralow.setVisibility(View.VISIBLE);
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.VISIBLE);
			bt_gridsix.setVisibility(View.VISIBLE);
			bt_gridseven.setVisibility(View.VISIBLE);
			bt_grideight.setVisibility(View.VISIBLE);
			bt_gridnine.setVisibility(View.GONE);
			// 八张照片选择end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = true;
			isChooseSix = true;
			isChooseSeven = true;
			isChooseEight = true;
			isChooseNine = false;
		} else if (imageList.size() == 9) {
			// 大的控件都显示start
			camera_one.setVisibility(View.VISIBLE);
			camera_two.setVisibility(View.VISIBLE);
			camera_three.setVisibility(View.VISIBLE);
			camera_four.setVisibility(View.VISIBLE);
			camera_five.setVisibility(View.VISIBLE);
			camera_six.setVisibility(View.VISIBLE);
			camera_seven.setVisibility(View.VISIBLE);
			camera_eight.setVisibility(View.VISIBLE);
			camera_nine.setVisibility(View.VISIBLE);
			// 大的控件都显示end
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img1.jpg",
							ImageUtils.compressImage(imageList.get(0), 100, 100)))
					.skipMemoryCache().into(camera_one);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img2.jpg",
							ImageUtils.compressImage(imageList.get(1), 100, 100)))
					.skipMemoryCache().into(camera_two);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img3.jpg",
							ImageUtils.compressImage(imageList.get(2), 100, 100)))
					.skipMemoryCache().into(camera_three);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img4.jpg",
							ImageUtils.compressImage(imageList.get(3), 100, 100)))
					.skipMemoryCache().into(camera_four);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img5.jpg",
							ImageUtils.compressImage(imageList.get(4), 100, 100)))
					.skipMemoryCache().into(camera_five);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img6.jpg",
							ImageUtils.compressImage(imageList.get(5), 100, 100)))
					.skipMemoryCache().into(camera_six);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img7.jpg",
							ImageUtils.compressImage(imageList.get(6), 100, 100)))
					.skipMemoryCache().into(camera_seven);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img8.jpg",
							ImageUtils.compressImage(imageList.get(7), 100, 100)))
					.skipMemoryCache().into(camera_eight);
			Picasso.with(CaremaActivity.this)
					.load(ImageUtils.saveFileBitmap("temp_img9.jpg",
							ImageUtils.compressImage(imageList.get(8), 100, 100)))
					.skipMemoryCache().into(camera_nine);
			// With nine images every slot and every delete button is visible and both lower rows
			// are shown.
			ll_cameralow.setVisibility(View.VISIBLE);
			// 按钮的控制都显示start
			bt_gridone.setVisibility(View.VISIBLE);
			bt_gridtwo.setVisibility(View.VISIBLE);
			bt_gridthree.setVisibility(View.VISIBLE);
			bt_gridfour.setVisibility(View.VISIBLE);
			bt_gridfive.setVisibility(View.VISIBLE);
			bt_gridsix.setVisibility(View.VISIBLE);
			bt_gridseven.setVisibility(View.VISIBLE);
			bt_grideight.setVisibility(View.VISIBLE);
			bt_gridnine.setVisibility(View.VISIBLE);
			ll_cameramid.setVisibility(View.VISIBLE);
			// 按钮的控制都显示end
			isChooseOne = true;
			isChooseTwo = true;
			isChooseThree = true;
			isChooseFour = true;
			isChooseFive = true;
			isChooseSix = true;
			isChooseSeven = true;
			isChooseEight = true;
			isChooseNine = true;
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Grid slots open the preview, delete buttons remove an image, and
		// the remaining ids handle navigation and publishing.
		switch (v.getId()) {
		case R.id.iv_back:
			Log.d("刷新啊", "qqq");
			// The back arrow reports RESULT_CANCELED and closes the activity without uploading
			// anything.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_fabu:
			// The publish request is sent only when at least one photo is held and the nick_name
			// stored in spn is not empty. Otherwise a toast explains which of the two is missing
			// and nothing is sent.
			if (imageList.size() < 1) {
				CustomToast.showToast(CaremaActivity.this, "请选择照片", 2000);
			} else if (spn.getString("nick_name", "").equals("")) {
				CustomToast.showToast(CaremaActivity.this, "请完善个人信息", 2000);
			} else {
				// Everything about the upload, including the dialog, happens inside httpRequst.
				httpRequst("http://photoapp.example/api/photo_upload.php");
			}

			break;
		case R.id.rl_info:
			// The three option lists travel with this intent so the detail screen can offer them.
			// Request code 1 is shared with the preview screens, and a result code of 1 from here
			// triggers a profile refetch.
			Intent intent1 = new Intent(CaremaActivity.this,
					DetailActivity.class);
			intent1.putExtra("title", "个人信息");
			intent1.putExtra("hopeBeanList", hopeBeanList);
			intent1.putExtra("xingzuoBeanList", xingzuoBeanList);
			intent1.putExtra("xuexingBeanList", xuexingBeanList);
			CaremaActivity.this.startActivityForResult(intent1, 1);

			break;
		/* 以下是拍照的接口 */
		case R.id.tv_addimg:
			chooseIntent = new Intent(this, ImageChooseActivity.class);
			// The chooser receives the number of photos already held under the extra image_count.
			chooseIntent.putExtra("image_count", imageList.size());
			startActivityForResult(chooseIntent, CHOOSE_IMAGE);

			break;
		case R.id.camera_one:
			// The isChooseOne guard ensures that a tap on slot one when it is empty never indexes
			// imageList.
			if (isChooseOne) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				// The image path goes out as imgkey, together with the slot's thumbnail name
				// written by updateView. On a RESULT_OK return, onActivityResult uses the returned
				// imgkey as an imageMap key to delete that image.
				intent.putExtra("imgkey", imageList.get(0));
				intent.putExtra("img_temp_name", "temp_img1.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridone:
			// Removes the imageMap entry whose key equals the path at index 0, then removes the
			// list entry at that index. No flag check is done here, because updateView shows a
			// delete button only for slots that hold an image.
			imageMap.remove(imageList.get(0));
			imageList.remove(0);
			updateView();
			break;
		case R.id.camera_two:
			if (isChooseTwo) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(1));
				intent.putExtra("img_temp_name", "temp_img2.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridtwo:
			// Removing index 1 shifts the later entries left. Example: deleting slot two of five
			// leaves four images, and the old third image is redrawn in slot two under the name
			// temp_img2.jpg.
			imageMap.remove(imageList.get(1));
			imageList.remove(1);
			updateView();
			break;
		case R.id.camera_three:
			if (isChooseThree) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(2));
				intent.putExtra("img_temp_name", "temp_img3.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridthree:
			imageMap.remove(imageList.get(2));
			imageList.remove(2);
			updateView();
			break;
		case R.id.camera_four:
			if (isChooseFour) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(3));
				intent.putExtra("img_temp_name", "temp_img4.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridfour:
			imageMap.remove(imageList.get(3));
			imageList.remove(3);
			updateView();
			break;
		case R.id.camera_five:
			if (isChooseFive) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(4));
				intent.putExtra("img_temp_name", "temp_img5.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridfive:
			imageMap.remove(imageList.get(4));
			imageList.remove(4);
			updateView();
			break;
		case R.id.camera_six:
			if (isChooseSix) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(5));
				intent.putExtra("img_temp_name", "temp_img6.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridsix:
			imageMap.remove(imageList.get(5));
			imageList.remove(5);
			updateView();
			break;
		case R.id.camera_seven:
			if (isChooseSeven) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(6));
				intent.putExtra("img_temp_name", "temp_img7.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridseven:
			imageMap.remove(imageList.get(6));
			imageList.remove(6);
			updateView();
			break;
		case R.id.camera_eight:
			if (isChooseEight) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(7));
				intent.putExtra("img_temp_name", "temp_img8.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_grideight:
			imageMap.remove(imageList.get(7));
			imageList.remove(7);
			updateView();
			break;
		case R.id.camera_nine:
			if (isChooseNine) {
				Intent intent = new Intent();
				intent.setClass(CaremaActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("imgkey", imageList.get(8));
				intent.putExtra("img_temp_name", "temp_img9.jpg");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_gridnine:
			imageMap.remove(imageList.get(8));
			imageList.remove(8);
			updateView();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser result is applied only for CHOOSE_IMAGE combined with RESULT_OK. Cancelling
		// the chooser leaves the grid as it was.
		if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK) {
			String s = data.getStringExtra(IMAGE_MAP);
			Gson gson = new Gson();
			// The TypeToken makes Gson build a LinkedHashMap, which keeps the chooser's entries in
			// their original order.
			LinkedHashMap<String, String> tempMap = gson.fromJson(
					s,
					new TypeToken<LinkedHashMap<String, String>>() {
					}.getType());
			// putAll appends new keys at the end in the chooser's order. A key already present
			// keeps its position and only gets the new value, so picking the same image twice does
			// not add it twice.
			imageMap.putAll(tempMap);
			// The list is replaced rather than appended to, and it is rebuilt from the map's
			// values in iteration order, so list index i always matches the map's i-th entry.
			imageList = new ArrayList<String>();

			for (Iterator<Map.Entry<String, String>> iter = imageMap.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				imageList.add(entry.getValue());
			}
			// The grid is redrawn only after the list is rebuilt, because updateView reads
			// imageList's size and entries.
			updateView();

		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			// A RESULT_OK with request code 1 means the preview asked for that image to be
			// removed. If the returned key is not in the map, remove does nothing and the grid is
			// simply redrawn.
			imageMap.remove(data.getStringExtra("imgkey"));
			imageList = new ArrayList<String>();
			for (Iterator<Map.Entry<String, String>> iter = imageMap.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				imageList.add(entry.getValue());
			}
			updateView();
		} else if (requestCode == 1 && resultCode == 1) {
			// Result code 1 with request code 1 comes back when profile details have changed.
			// camera_return is written through editor and committed, and the profile is fetched
			// again so the header and the nick_name check use the new values.
			editor.putBoolean("camera_return", true);
			editor.commit();
			httpGetUserInfo("http://photoapp.example/api/user_info.php");
		}
	}

	private void httpRequst(String url) {
		// The dialog is shown before compression starts. Compression runs synchronously in this
		// method, so the dialog also covers that time.
		myDialog.show();

		RequestMap params = new RequestMap();
		// The uid comes from spn and defaults to an empty string when none is stored.
		params.put("userid", spn.getString("uid", ""));
		try {
			// For each image in list order, the path is compressed with compressImage at 480 by
			// 800 and then compressToSize, and the result is saved under the matching imgParams
			// name. Example: three images give the form fields imgurl[0] to imgurl[2], backed by
			// imgurl1.jpg to imgurl3.jpg.
			for (int i = 0; i < imageList.size(); i++) {

				Log.d("发布照片顺序" + i, "" + imageList.get(i));
				// 调压缩图片start
				BitmapFactory.decodeFile(imgParams[i] + ".jpg");
				file = ImageUtils.saveFileBitmap(imgParams[i] + ".jpg",
						ImageUtils.compressToSize(ImageUtils.compressImage(
								imageList.get(i), 480, 800)));
				// The field index follows list order, so the server receives the photos in the
				// same order as the grid.
				params.put("imgurl[" + i + "]", file);
				// 调压缩图片end
			}

		} catch (Exception e) {
			// Any exception while compressing or saving ends the attempt before anything is
			// posted. That includes an index beyond the nine names in imgParams.
			e.printStackTrace();
			myDialog.dismiss();
			CustomToast.showToast(CaremaActivity.this, "发布失败", 2000);
			// Returning here skips the post, so requestListener never runs and the dialog has
			// already been dismissed above.
			return;
		}
		// The reply is handled by requestListener, with action id 0. The dialog stays up until one
		// of its callbacks runs.
		mLoadControler = RequestManager.getInstance().post(url, params,
				requestListener, 0);// 这里为post请求

	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();

	}

	private void httpGetUserInfo(String url) {
		// The uid is also appended to the URL below as the query parameter user_id, and the
		// request is built with a null body.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", spn.getString("uid", ""));
		url = url + "?user_id="
				+ spn.getString("uid", "");
		// The listeners receive the parsed JSON object or a VolleyError once the queued request
		// completes.
		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("获取个人信息response", response.toString());
						try {
							// A reply without a recode key produces no toast and no change.
							if (response.has("recode")) {

								String recode = response.getString("recode");
								String msg = response.getString("msg");
								// Only a recode of "0" updates the stored profile. Any other
								// recode shows the server's msg.
								if (recode.equals("0")) {
									// The lists are reset to empty first. If a list array is
									// missing from the reply, the field becomes empty rather than
									// keeping its previous contents.
									hopeBeanList = new ArrayList<HopeBean>();
									xingzuoBeanList = new ArrayList<HopeBean>();
									xuexingBeanList = new ArrayList<HopeBean>();

									// Each field is copied only when present, so an absent key
									// keeps the value stored earlier. user_name is stored as
									// nick_name, the key that refresh and the publish check read,
									// and user_introduce is stored as user_note.
									if (response.has("user_name")) {
										editor.putString("nick_name",
												response.getString("user_name"));
									}
									if (response.has("user_img")) {
										editor.putString("user_head",
												response.getString("user_img"));
									}
									if (response.has("user_sex")) {
										editor.putString("user_sex",
												response.getString("user_sex"));
									}
									if (response.has("user_birthday")) {
										editor.putString(
												"user_birthday",
												response.getString("user_birthday"));
									}
									if (response.has("user_introduce")) {
										editor.putString("user_note",
												response.getString("user_introduce"));
									}
									if (response.has("user_school")) {
										editor.putString(
												"user_school",
												response.getString("user_school"));
									}
									if (response.has("user_hope")) {
										editor.putString("user_hope",
												response.getString("user_hope"));
									}
									if (response.has("user_bloodtype")) {
										editor.putString(
												"user_bloodtype",
												response.getString("user_bloodtype"));
									}
									if (response.has("user_horoscope")) {
										editor.putString(
												"user_horoscope",
												response.getString("user_horoscope"));
									}
									if (response.has("user_place")) {
										editor.putString(
												"user_place",
												response.getString("user_place"));
									}
									if (response.has("user_interest")) {
										editor.putString(
												"user_interest",
												response.getString("user_interest"));
									}
									if (response.has("user_height")) {
										editor.putString(
												"user_height",
												response.getString("user_height"));
									}
									if (response.has("user_weight")) {
										editor.putString(
												"user_weight",
												response.getString("user_weight"));
									}
									if (response.has("list")) {
										JSONArray list = response
												.getJSONArray("list");
										Gson gson = new Gson();
										// The list, xzlist and xxlist arrays are decoded by Gson
										// into the three HopeBean lists that the header click
										// forwards to DetailActivity.
										hopeBeanList = gson
												.fromJson(
														list.toString(),
														new TypeToken<List<HopeBean>>() {
														}.getType());
									}
									if (response.has("xzlist")) {
										JSONArray xzlist = response
												.getJSONArray("xzlist");
										Gson gson = new Gson();
										xingzuoBeanList = gson
												.fromJson(
														xzlist.toString(),
														new TypeToken<List<HopeBean>>() {
														}.getType());
									}
									if (response.has("xxlist")) {
										JSONArray xxlist = response
												.getJSONArray("xxlist");
										Gson gson = new Gson();
										xuexingBeanList = gson
												.fromJson(
														xxlist.toString(),
														new TypeToken<List<HopeBean>>() {
														}.getType());
									}

									// All the editor writes are committed together here. Handler
									// message 0 then runs refresh, so the header updates from the
									// committed values.
									editor.commit();
									// 执行刷新
									handler.sendEmptyMessage(0);
								} else {
									CustomToast.showToast(CaremaActivity.this,
											msg, 2000);
								}
							}
						} catch (Exception e) {
							// A JSON error shows the same generic toast as a network failure. An
							// example is a recode present without a msg, or a list key that is not
							// an array.
							CustomToast.showToast(CaremaActivity.this, "请求失败",
									2000);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast. The header keeps the values stored
						// earlier.
						CustomToast.showToast(CaremaActivity.this, "请求失败", 2000);

					}
				});
		// This method returns as soon as the request is queued. Any refresh happens later, in the
		// response listener.
		queue.add(request);
	}

	/**
	 * The Handler is created while the activity is being constructed, so it uses that thread's
	 * Looper. Message 0 is the only what value it acts on.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refresh();
				break;
			}
			// Returning false lets Handler.handleMessage run as well after the callback.
			return false;
		}
	});

	private void refresh() {
		Log.d("refresh", "aaaa");
		// An empty stored nick_name shows a placeholder text instead of a blank header.
		if (spn.getString("nick_name", "").equals("")) {
			tv_namecamera.setText("未设置昵称");
		} else {
			tv_namecamera.setText(spn.getString("nick_name", ""));
		}
		if (spn.getString("user_head", "").equals("")) {
			Uri uri = Uri.parse("res:///" + R.drawable.head_normal);
			iv_headimgcamera.setImageURI(uri);
		} else {
			// Otherwise the stored user_head string is parsed as a URI and passed straight to
			// setImageURI.
			Uri uri = Uri.parse(spn.getString("user_head", ""));
			iv_headimgcamera.setImageURI(uri);
		}
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy on every destroy, including after finish() follows a
		// successful upload.
		ImageUtils.deleteFileBitmap();// 要是要删除要是不删除不要调用这个方法
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_carema, menu);
		// Returning true attaches menu_carema. The action bar itself is hidden in onCreate
		// whenever one exists.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera_upload event is recorded on every resume, so returns from the chooser,
		// preview and detail screens are counted as well.
		MobclickAgent.onEvent(this, "camera_upload");
	}
}
