/*
 * Lets the user pick photos from the device's image library for the caller. onCreate sets how many
 * may still be picked, builds the grid, queries MediaStore and asks for a missing read permission,
 * whose grant reruns the query. The image and pick lists are fields read by the click listener,
 * the adapter and finishChoose, and each change is followed by updateCount and a grid refresh.
 */
package com.gardara.blackeye.imgchoose;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.camera.CaremaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 选择图片
 * Shows the device's images, newest first. The user picks at most 9 - image_count of them; 完成
 * returns them to CaremaActivity as a JSON object (path -> path) in the order they were picked.
 */
public class ImageChooseActivity extends BaseActivity {
	private static final int MAX_IMAGE = 9;
	private static final int REQUEST_READ_IMAGES = 0x10;

	private ImageView iv_back;
	private Button btn_finish;
	private TextView tv_count;
	private GridView gv_images;
	private ImageGridAdapter adapter;
	// 设备上的全部图片
	private List<String> imagePathList = new ArrayList<String>();
	// 已选中的图片,按选择顺序
	private ArrayList<String> chooseList = new ArrayList<String>();
	// 本次最多可选张数
	private int maxCount;
	/**
	 * Side of a grid cell in pixels, a third of the inherited screenWidth; it sets each row's
	 * height and the size Picasso scales thumbnails to.
	 */
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		int imageCount = getIntent().getIntExtra("image_count", 0);
		// e.g. image_count 4 leaves 5 picks; 12 gives -3, clamped to 0, so every new pick is
		// refused.
		maxCount = MAX_IMAGE - imageCount;
		if (maxCount < 0) {
			maxCount = 0;
		}
		itemSize = screenWidth / 3;
		// initView must come first, since loadImages calls updateCount and notifyDataSetChanged on
		// the views and adapter it creates.
		initView();
		loadImages();
		requestReadPermission();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		tv_count = (TextView) findViewById(R.id.tv_count);
		gv_images = (GridView) findViewById(R.id.gv_images);
		gv_images.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ImageGridAdapter(this);
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reads the same list, so a grid position is an index into it.
				String path = imagePathList.get(position);
				// Unpicking works even at the limit; only a new pick past maxCount is refused, and
				// then the count and grid are left as they are.
				if (chooseList.contains(path)) {
					chooseList.remove(path);
				} else if (chooseList.size() >= maxCount) {
					showToast("最多选择" + maxCount + "张");
					return;
				} else {
					chooseList.add(path);
				}
				updateCount();
				adapter.notifyDataSetChanged();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishChoose();
			}
		});
		updateCount();
	}

	private void updateCount() {
		tv_count.setText("已选择" + chooseList.size() + "/" + maxCount);
	}

	/**
	 * 返回选中的图片: {path: path, ...},按选择顺序
	 */
	private void finishChoose() {
		JSONObject json = new JSONObject();
		try {
			// A second tap unpicks, so chooseList never holds a path twice and each path makes one
			// key; with no picks the result is "{}" and still RESULT_OK.
			for (String path : chooseList) {
				json.put(path, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("选择图片", json.toString());
		Intent data = new Intent();
		data.putExtra(CaremaActivity.IMAGE_MAP, json.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 查询MediaStore中的图片,最新的在前
	 */
	private void loadImages() {
		// LinkedHashSet drops repeated paths while keeping the newest-first order of the query.
		Set<String> list = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(index);
					if (path != null && !path.equals("")) {
						list.add(path);
					}
				}
			}
		} catch (Exception e) {
			// A failed query, such as one refused for lack of permission, leaves what was read so
			// far, often nothing, and the grid shows its empty view.
			Log.d("查询图片失败", "" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The adapter reads this field on every call, so assigning a new list and then notifying
		// is enough.
		imagePathList = new ArrayList<String>(list);
		// 已选的图片若已不在列表中则去掉
		chooseList.retainAll(list);
		updateCount();
		adapter.notifyDataSetChanged();
	}

	private String readPermission() {
		// From Android 13 (TIRAMISU) images are read under READ_MEDIA_IMAGES; earlier versions use
		// READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return Manifest.permission.READ_MEDIA_IMAGES;
		}
		return Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	/**
	 * 没有读图片权限时申请,授权后重新查询
	 */
	private void requestReadPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(readPermission()) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { readPermission() }, REQUEST_READ_IMAGES);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults can be empty when the request is interrupted; a denial keeps the grid as
		// first loaded.
		if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	private class ImageGridAdapter extends BaseAdapter {
		private Context context;

		public ImageGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, the item root loses its XML layout params, so they
				// are set right after with itemSize as the row height.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_choose, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemSize));
				holder = new ViewHolder();
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.v_mask = convertView.findViewById(R.id.v_mask);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePathList.get(position);
			// itemSize is 0 when screenWidth is under 3 pixels, and Picasso's resize needs a
			// positive size, so the image then loads unscaled.
			if (itemSize > 0) {
				Picasso.with(context).load(new File(path)).placeholder(R.drawable.placeholder)
						.resize(itemSize, itemSize).centerCrop().into(holder.iv_image);
			} else {
				Picasso.with(context).load(new File(path)).placeholder(R.drawable.placeholder)
						.into(holder.iv_image);
			}
			// 选中状态
			if (chooseList.contains(path)) {
				// Both branches set the check icon and the mask, because a recycled view still
				// shows the state of the image it held before.
				holder.iv_check.setImageResource(android.R.drawable.checkbox_on_background);
				holder.v_mask.setVisibility(View.VISIBLE);
			} else {
				holder.iv_check.setImageResource(android.R.drawable.checkbox_off_background);
				holder.v_mask.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_image;
			private ImageView iv_check;
			private View v_mask;
		}
	}
}
