/*
 * Lets the user write a post, attach images taken with the camera or picked from the gallery, and
 * upload everything to the server. The grid adapter reads imgPaths, which ends with one non-URI
 * entry that shows as the add tile. Tapping that tile opens a popup to choose camera or gallery,
 * and onActivityResult puts each chosen URI at the front of the list. On send, a worker thread
 * compresses each image to JPEG and posts it with the text and token. The response returns to the
 * main thread through the handler, which either hands the new post back to the caller or shows a
 * failure toast.
 */
package com.beltevan.yunhao.social;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.SocialActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.galtedex.R;
import com.galtedex.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBlogActivity extends Activity implements View.OnClickListener {

    /**
     * Picked image URIs as strings, newest first, with the add tile's entry last; the adapter, the
     * upload thread and saved state all read this one list.
     */
    private List<String> imgPaths = new ArrayList<String>();// 路径列表
    /**
     * Thumbnail cache keyed by URI string; getView stores only content: URIs here, so file: URIs
     * are decoded again on every call.
     */
    private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();// 缓存的图片

    private GridView gridView;
    private ImageAdapter imageAdapter;

    private View popView;
    private PopupWindow popupWindow;

    private Button bt_camera;
    private Button bt_gallery;
    private Button bt_cancel;
    private ImageView send;

    private EditText msg;

    /**
     * URI of the file the camera was told to write, set in selectCamera and used in
     * onActivityResult when the result carries no data.
     */
    private Uri fileUri;
    /**
     * Thumbnail edge in pixels, converted from 70dp, used for both width and height.
     */
    private int dp;

    /**
     * Names camera files by the second, for example IMG_ followed by date, underscore and time.
     */
    private SimpleDateFormat simp = new SimpleDateFormat("yyyyMMdd_HHmmss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addblog);

        init();
        // init has already added the tile entry, and the restored list replaces the whole list
        // with the tile included, so the tile is not added twice; the adapter reads the field on
        // each call and sees the new list.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            imgPaths = savedInstanceState.getStringArrayList("imgPaths");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; the next one needs the file it was given and
        // the images picked so far.
        outState.putParcelable("fileUri", fileUri);
        outState.putStringArrayList("imgPaths", new ArrayList<String>(imgPaths));
    }

    private void init() {
        Util.getInstance().setHeadView(this, "添加云联博");

        popView = getLayoutInflater().inflate(R.layout.circle_pop_addblog, null);
        // Passing true makes the popup focusable; together with the non-null background below, a
        // touch outside closes it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 建立popupwindow

        popupWindow.setAnimationStyle(R.style.AddBlogPopupWindowAnimation);// 设置动画
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 背景不可以为空
        popupWindow.setOutsideTouchable(true);// 点击外部可关闭popupwindow

        bt_camera = (Button) popView.findViewById(R.id.bt_camera);
        bt_gallery = (Button) popView.findViewById(R.id.bt_gallery);
        bt_cancel = (Button) popView.findViewById(R.id.bt_cancel);

        bt_cancel.setOnClickListener(this);
        bt_gallery.setOnClickListener(this);
        bt_camera.setOnClickListener(this);

        send = (ImageView) findViewById(R.id.addBlog_send);
        send.setOnClickListener(this);

        dp = FragmentCircle.dipToPx(this, 70);

        // 添加图片按钮的drawable资源id
        imgPaths.add("2130838086");
        gridView = (GridView) findViewById(R.id.addBlog_gridView);

        imageAdapter = new ImageAdapter();
        gridView.setAdapter(imageAdapter);

        msg = (EditText) findViewById(R.id.addBlog_msg);
    }

    @Override
    public void onClick(View v) {
        // The popup buttons and the send button all use this one listener, so their ids are told
        // apart here.
        switch (v.getId()) {
        case R.id.addBlog_send:// 发送动态
            sendBlog();
            break;
        case R.id.bt_cancel:// 取消
            popupWindow.dismiss();
            break;
        case R.id.bt_camera:// 相机
            selectCamera();
            break;
        case R.id.bt_gallery:// 图库
            selectGallery();
            break;
        default:
            break;
        }
    }

    // 相机选取
    private void selectCamera() {
        popupWindow.dismiss();
        File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath(), "IMG_"
                + simp.format(new Date()) + ".jpeg");
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = Uri.fromFile(file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 1 is also used by selectGallery.
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * A string containing "file:" is turned into a File directly; any other string is resolved to
     * a path through the content resolver. Returns null on bad URI syntax or when no path is
     * found.
     */
    private File uriToFile(String uriPath) {
        File file = null;
        if (uriPath.indexOf("file:") != -1) {
            try {
                file = new File(new URI(uriPath));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            String path = getFilePathFromContentUri(Uri.parse(uriPath), getContentResolver());
            file = path == null ? null : new File(path);
        }

        return file;
    }

    /**
     * Same split as uriToFile: file: URIs load through MediaStore, others decode the path returned
     * by the content resolver. Returns null when loading fails.
     */
    private Bitmap uriToBitmap(String uriPath) {
        Bitmap bitmap = null;
        if (uriPath.indexOf("file:") != -1) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uriPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String path = getFilePathFromContentUri(Uri.parse(uriPath), getContentResolver());
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    /**
     * 发表动态
     */
    private void sendBlog() {
        // Trimmed first, so text made only of whitespace counts as empty and nothing is sent.
        final String content = msg.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Prompt.showToast(this, "内容不能为空");
        } else {
            Prompt.showLoading(this, "在在发表云联博");
            // Image encoding and the request run off the main thread; their results reach the UI
            // only through the handler.
            new Thread() {
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("content", content);
                    // The tile entry contains no "://" and is skipped. Each part is named by list
                    // index, so the newest image is sent as img0.
                    for (int i = 0; i < imgPaths.size(); i++) {
                        if (imgPaths.get(i).indexOf("://") != -1) {
                            File file = uriToFile(imgPaths.get(i));
                            if (file != null && file.exists()) {
                                try {
                                    Bitmap bitmap = uriToBitmap(imgPaths.get(i));
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    int options = 100;
                                    // Files over 300 KB get a quality that scales inversely with
                                    // size, e.g. a 614400-byte file gives 100 / 2 = 50, and a
                                    // 1228800-byte file gives 25.
                                    if (file.length() > 300 * 1024) { // 压缩比例值
                                        options = Math.round(100f / (file.length() / (300f * 1024f)));
                                    }
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                                    InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                                    // The compressed bytes are sent as a stream; closing baos
                                    // after toByteArray leaves the copied bytes intact.
                                    params.put("img" + i, sbs);
                                    baos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Prompt.showToast(AddBlogActivity.this, "图片读取失败");
                                }
                            }
                        }
                    }
                    params.put("token", DemoApplication.token);

                    // SyncHttpClient blocks this worker thread until a response or the 90-second
                    // timeout, and it calls the handler methods below on this same thread.
                    SyncHttpClient httpClient = new SyncHttpClient();
                    httpClient.setTimeout(90000);
                    httpClient.post(Constants.URL_ADDBLOG, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // On success the body goes to the main thread as a String with what 1;
                            // on failure only what 2 is sent.
                            Message message = new Message();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("response", new String(responseBody));
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 把uri转换成file path
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // Reads the DATA column from the first row of the query only; null when there is none.
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        // getColumnIndex gives -1 when the column is absent, which the next line turns into a null
        // path.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return filePath;
    }

    // 图库选取
    private void selectGallery() {
        popupWindow.dismiss();
        Intent intent = null;
        // Below API 19, GET_CONTENT is limited to images; from 19 on, PICK queries external images
        // directly. The chosen URI arrives in data.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                // The camera writes to the EXTRA_OUTPUT file and may return no Intent, or one
                // without data. In that case the URI chosen in selectCamera is used. Camera and
                // gallery share request code 1, so the result is not told apart by code.
                uri = fileUri;
            }

            // Inserting at index 0 keeps the tile entry last while fewer than 9 images are held.
            imgPaths.add(0, uri.toString());
            // With 8 images and the tile there are 9 entries; a ninth pick makes 10, and removing
            // the last entry drops the tile, leaving 9 images and no way to add more.
            if (imgPaths.size() > 9) {
                imgPaths.remove(imgPaths.size() - 1);
            }
            imageAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over imgPaths; each cell shows an image thumbnail or, for the tile entry, a resource
     * that opens the popup.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imgPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holdView holder = null;
            // Recycled cells keep their ImageView in the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new holdView();
                convertView = getLayoutInflater().inflate(R.layout.circle_blog_image, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (holdView) convertView.getTag();
            }

            String uri = imgPaths.get(position);
            // Entries are sorted by substring: content: URIs use the cache, file: URIs are decoded
            // every time, and anything else is the tile.
            if (uri.indexOf("content:") != -1) {
                Bitmap bitmap = null;
                if (bitmapMap.get(uri) != null) {
                    bitmap = bitmapMap.get(uri);
                } else {
                    bitmap = uriToBitmap(uri);
                    // OPTIONS_RECYCLE_INPUT frees the full-size bitmap once the dp-by-dp thumbnail
                    // is cut, so only the thumbnail is kept.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, dp, dp, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    bitmapMap.put(uri, bitmap);
                }
                holder.imageView.setImageBitmap(bitmap);
                // A recycled cell may still hold the tile's listener, so it is cleared for image
                // cells.
                holder.imageView.setOnClickListener(null);
            } else if (uri.indexOf("file:") != -1) {
                Bitmap bitmap = uriToBitmap(uri);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, dp, dp, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setOnClickListener(null);
            } else {
                // The entry is parsed as a drawable resource id; this is the only branch that
                // opens the popup on tap.
                holder.imageView.setImageResource(Integer.parseInt(imgPaths.get(position)));
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the popup at the bottom of the window that holds the grid.
                        popupWindow.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
                    }
                });
            }

            return convertView;
        }

        private class holdView {
            public ImageView imageView;
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread; what 1 carries the response body, and any other value means failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject obj = null;
                try {
                    // If parsing fails, obj stays null and the failure toast below is shown.
                    obj = new JSONObject(msg.getData().getString("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs "success" true, and the result is returned only when "list" holds
                // exactly one entry. That entry goes back to the caller under "blog" with result
                // code 1. Otherwise the screen closes with no result.
                if (obj != null && obj.optBoolean("success")) {
                    JSONArray array = obj.optJSONArray("list");
                    if (array != null && array.length() == 1) {
                        Prompt.hideLoading();
                        Intent intent = new Intent(AddBlogActivity.this, SocialActivity.class);
                        intent.putExtra("blog", array.optJSONObject(0).toString());
                        AddBlogActivity.this.setResult(1, intent);
                        AddBlogActivity.this.finish();
                    } else {
                        Prompt.hideLoading();
                        AddBlogActivity.this.finish();
                    }
                } else {
                    Prompt.hideLoading();
                    Prompt.showToast(AddBlogActivity.this, "发送失败");
                }
            } else {
                Prompt.hideLoading();
                Prompt.showToast(AddBlogActivity.this, "发送失败");
            }
        }
    };
}
