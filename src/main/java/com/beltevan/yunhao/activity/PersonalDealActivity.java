/*
 * Lets a signed-in user set a nickname, gender and avatar, posts them to the profile-update
 * endpoint, then opens shop selection or the main screen. One PopupWindow is shared by two
 * inflated views, the photo-source menu and the gender menu, and upadteAvatar or selectSex swaps
 * which one it shows. A gallery or camera pick comes back through onActivityResult, which decodes
 * a downsampled bitmap into avatarImage. next() scales that bitmap to 100x100, encodes it as JPEG
 * and sends it with the token, gender and trimmed nickname. The camera's target file is kept
 * across recreation through the saved instance state.
 */
package com.beltevan.yunhao.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galtedex.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDealActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Names camera files to the second, as IMG_yyyyMMdd_HHmmss.jpeg, so two shots taken in the
	 * same second get the same name.
	 */
	private SimpleDateFormat simp = new SimpleDateFormat("yyyyMMdd_HHmmss");
	private ImageView iv_avatar;
	private TextView tv_title, tv_sex;
	private Button bt_left, bt_camera, bt_gallery, bt_next, bt_cancel,
			bt_male, bt_female, bt_sexCancel;
	private View popView, selectSexView;
	private PopupWindow popupWindow;
	private EditText et_nickname;
	private Bundle bundle;
	/**
	 * Null until a gallery or camera result is decoded, and replaced by each later pick.
	 */
	private Bitmap avatarImage = null;
	private File cameraFile;
	/**
	 * Defaults to MALE, so a user who never opens the gender popup is sent as MALE.
	 */
	private String gender = "MALE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldeal);
		init();
		// A camera result may come back to a recreated activity, so the file it writes is restored.
		if (savedInstanceState != null)
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, and holds null until the camera has been opened
		// once.
		outState.putSerializable("cameraFile", cameraFile);
	}

	/**
	 * 初始化
	 */
	private void init() {
		bundle = getIntent().getExtras();
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_left.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		headSetTitle();
		iv_avatar = (ImageView) findViewById(R.id.ni_avatar);
		iv_avatar.setOnClickListener(this);
		popView = getLayoutInflater().inflate(R.layout.circle_pop_addblog, null);
		selectSexView = getLayoutInflater().inflate(R.layout.circle_pop_selectsex, null);
		// The last argument makes the popup focusable; with a background drawable and outside
		// touch set, a tap outside it dismisses it.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		bt_cancel = (Button) popView.findViewById(R.id.bt_cancel);
		bt_gallery = (Button) popView.findViewById(R.id.bt_gallery);
		bt_camera = (Button) popView.findViewById(R.id.bt_camera);
		bt_cancel.setOnClickListener(this);
		bt_gallery.setOnClickListener(this);
		bt_camera.setOnClickListener(this);
		
		bt_female = (Button) selectSexView.findViewById(R.id.bt_female);
		bt_male = (Button) selectSexView.findViewById(R.id.bt_male);
		bt_sexCancel = (Button) selectSexView.findViewById(R.id.bt_sexCancel);
		bt_female.setOnClickListener(this);
		bt_male.setOnClickListener(this);
		bt_sexCancel.setOnClickListener(this);
		
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back leads to the login screen rather than the previous activity, and this activity is
		// finished.
		case R.id.bt_left:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.bt_next:
			next();
			break;
		case R.id.bt_cancel:
		// Both cancel buttons dismiss the same window, whichever of the two views it is showing.
		case R.id.bt_sexCancel:
			popupWindow.dismiss();
			break;
		case R.id.ni_avatar:
			upadteAvatar();
			break;
		case R.id.tv_sex:
			selectSex();
			break;
		case R.id.bt_camera:
			selectCamera();
			break;
		case R.id.bt_gallery:
			selectGallery();
			break;
		case R.id.bt_male:
			// gender holds the value sent to the server and tv_sex the text shown, and both are
			// set together.
			gender = "MALE";
			tv_sex.setText("男");
			popupWindow.dismiss();
			break;
		case R.id.bt_female:
			gender = "FEMALE";
			tv_sex.setText("女");
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}
	
	private void selectSex(){
		// Swapping the content view lets one window serve both menus; bt_left only supplies the
		// window token, and the popup sits at the bottom of the screen.
		popupWindow.setContentView(selectSexView);
		popupWindow.showAtLocation(bt_left,Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 下一步
	 */
	private void next() {
		Prompt.showLoading(this,"正在修改...",false);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The token comes from application-wide login state.
		params.put("token", DemoApplication.token);
		params.put("gender", gender);
		params.put("nickname", et_nickname.getText().toString().trim());
		// Without a picked image no file part is sent. With one, the sampled bitmap is scaled to
		// 100x100 and re-encoded as JPEG here.
		if (avatarImage != null)
			params.put("file", bitmapToInputStream(zoomImage(avatarImage, 100, 100)));
		// 更新Profile
		httpClient.post(Constants.URL_UPDATEPROFILE,params,new updateProfileHandle(this));
	}

	/**
	 * 设置头像
	 */
	private void upadteAvatar() {
		popupWindow.setContentView(popView);
		popupWindow.showAtLocation(bt_left,Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置host头部标题样式
	 */
	private void headSetTitle() {
		// The title has four characters: span1 colours indices 0–1 and span2 indices 2–3, and the
		// result is appended to whatever tv_title already holds.
		SpannableString spanString = new SpannableString("个人资料");
		ForegroundColorSpan span1, span2;
		span1 = new ForegroundColorSpan(Color.parseColor("#56b7ec"));
		span2 = new ForegroundColorSpan(Color.parseColor("#f13e56"));
		spanString.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(span2, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_title.append(spanString);
	}

	/**
	 * 画廊选择
	 */
	private void selectGallery() {
		popupWindow.dismiss();
		Intent intent = null;
		// Request code 1 is shared with the camera, and onActivityResult tells the two apart by
		// whether the result carries a data URI.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {

			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开相机
	 */
	private void selectCamera() {
		popupWindow.dismiss();
		// The file lives in the app's own external DCIM directory, and the camera app writes its
		// full-size photo there through EXTRA_OUTPUT.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath(),"IMG_"+ simp.format(new Date()) + ".jpeg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Set before the camera is launched, so that onActivityResult and onSaveInstanceState can
		// find the photo.
		cameraFile = file;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. A data Intent without a URI (or none at all, or one
		// with only thumbnail extras) is what marks the camera case.
		if (resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				String filePath = getFilePathFromContentUri(uri,getContentResolver());
				// A provider that answers no file path (a cloud or document provider) is read
				// through the content resolver.
				avatarImage = decodeAvatar(filePath != null ? Uri.fromFile(new File(filePath)) : uri);
			} else {
				avatarImage = decodeAvatar(Uri.fromFile(cameraFile));
			}
			// Only the preview is scaled. avatarImage keeps the sampled bitmap, which is scaled
			// again at upload.
			iv_avatar.setImageBitmap(zoomImage(avatarImage, 100, 100));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the image through the content resolver, sampled down by powers of two while both sides
	 * stay at least 100 pixels, so a photo of several megapixels is not held whole for a 100x100
	 * avatar.
	 */
	private Bitmap decodeAvatar(Uri uri) {
		Bitmap bitmap = null;
		try {
			// The first pass reads only the dimensions, and the stream is then reopened because
			// that first read has used it up.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream input = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample while both sampled sides are at least 200. For example, 4000x3000
			// goes through 1, 2, 4, 8 and 16, and stops at 16 because 3000/16 is 187, which gives
			// about 250x187.
			while (options.outWidth / options.inSampleSize >= 200 && options.outHeight / options.inSampleSize >= 200)
				options.inSampleSize *= 2;
			input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 从ContentUri获取文件路径
	 * 
	 * @param contentUri
	 * @param contentResolver
	 * @return path
	 */
	public static String getFilePathFromContentUri(Uri contentUri,
			ContentResolver contentResolver) {
		String filePath;
		// Asks the provider for the DATA column, which holds a file path for media-store entries.
		String[] filePathColumn = { MediaStore.MediaColumns.DATA };
		Cursor cursor = contentResolver.query(contentUri, filePathColumn,
				null, null, null);
		// No cursor, no row or no such column gives null.
		if (cursor == null)
			return null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		// Only the first row is read.
		filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		return filePath;
	}
	
	/**
	 * 
	 * @param bgimage
	 *            调整的bitmap
	 * @param newWidth
	 *            比例宽
	 * @param newHeight
	 *            比例高
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Each axis is scaled on its own, so the result is exactly newWidth by newHeight and a
		// non-square image is stretched; for example, 250x187 gives scales 0.4 and about 0.535.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}
	
	/**
	 * 转换格式提交服务器
	 * @param bitmap
	 * @return
	 */
	private InputStream bitmapToInputStream(Bitmap bitmap) {
		ByteArrayOutputStream baos;
		InputStream input = null;
		try {

			baos = new ByteArrayOutputStream();

			// Encodes at quality 100, so the whole JPEG sits in memory as one byte array before
			// the upload.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			input = new ByteArrayInputStream(baos.toByteArray());

			baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return input;
	}
	
	/**
	 * An inner class, so the success path can show the toast and start activities from the
	 * enclosing activity.
	 */
	private class updateProfileHandle extends ResponseHandler {

		public updateProfileHandle(Context context) {
			super(context);
		}

		@Override
		public void successMethod(JSONObject response) {
			Prompt.showToast(PersonalDealActivity.this, "修改成功");
			Intent intent = null;
			// More than one shop opens shop selection with moreMember set. Exactly one shop has
			// its card stored as shopData, then opens main. No shops opens main directly.
			JSONArray members = DemoApplication.loginUser.getShops();
			if (members.length() > 1) {
				intent = new Intent(PersonalDealActivity.this, SelectShopActivity.class);
				intent.putExtra("moreMember", true);
			} else if (members.length() == 1) {
				// shopData and the user's shopId are global state, and they are set here only when
				// there is exactly one shop.
				DemoApplication.shopData = members.optJSONObject(0);
				DemoApplication.loginUser.setShopId(members.optJSONObject(0).optString("shopId"));
				intent = new Intent(PersonalDealActivity.this, MainActivity.class);
			} else {
				intent = new Intent(PersonalDealActivity.this, MainActivity.class);
			}
			PersonalDealActivity.this.startActivity(intent);
			// Finishing removes the profile form from the back stack.
			PersonalDealActivity.this.finish();
		}
	}
	
}
