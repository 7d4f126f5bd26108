/*
 * Shows one photo full-screen: the image at imgkey is decoded scaled to the screen size, falling
 * back to the thumbnail named by img_temp_name in ImageUtils' temp folder and then to a
 * placeholder. Only the delete button sets a result; leaving by the back control keeps the
 * default, RESULT_CANCELED.
 */
package com.gardara.blackeye.imgchoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.common.ImageUtils;

import java.io.File;

/**
 * 照片预览
 * Shows one chosen photo full-screen. 删除 returns RESULT_OK with the imgkey it was opened with,
 * so CaremaActivity drops that photo; the back control just closes.
 */
public class PhotoPreviewActivity extends BaseActivity {
	private ImageView iv_back;
	private ImageView iv_photo;
	private Button btn_delete;
	// 图片路径
	private String imgkey;
	// 缩略图文件名
	private String imgTempName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		imgkey = getIntent().getStringExtra("imgkey");
		imgTempName = getIntent().getStringExtra("img_temp_name");
		initView();
		showPhoto();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The path goes back unchanged, so the caller can match it against the key it
				// sent.
				data.putExtra("imgkey", imgkey);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 显示原图(按屏幕大小压缩),原图读不出时显示缩略图
	 */
	private void showPhoto() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = ImageUtils.compressImage(imgkey, width, height);
		// A null bitmap means the original could not be read; the thumbnail is tried only if a
		// temp name was passed in.
		if (bitmap == null && imgTempName != null) {
			bitmap = ImageUtils.compressImage(new File(ImageUtils.getTempFolder(), imgTempName).getPath(), width, height);
		}
		if (bitmap != null) {
			iv_photo.setImageBitmap(bitmap);
		} else {
			// Logged with the path, and the view shows the placeholder instead of staying blank.
			Log.d("预览图片读取失败", "" + imgkey);
			iv_photo.setImageResource(R.drawable.placeholder);
		}
	}
}
