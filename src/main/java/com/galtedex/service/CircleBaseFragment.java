/*
 * Shows a feed of posts held in jsonArray, one row per post with avatar, author, text, day age, an
 * image grid and a threaded list of comments, and adds a pair of popups for posting comments. lv,
 * jsonArray and baseAd are read but never assigned in this class, so they and baseInit must be in
 * place before rows bind or popups open. Tapping a row's icon opens the action popup and records
 * blogId. Choosing comment opens the input popup, and a comment line sets blogId and referId for a
 * reply. Sending posts those ids with the text. On success the post is fetched again and only its
 * comments are swapped into jsonArray before the list redraws.
 */
package com.galtedex.service;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.LruImageCache;
import com.beltevan.Prompt;
import com.beltevan.bll.BaseBLL;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.Activity_showImages_;
import com.beltevan.yunhao.activity.MemberInfoActivity_;
import com.beltevan.yunhao.social.MyGridView;
import com.galtedex.R;
import com.galtedex.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleBaseFragment extends Fragment implements View.OnClickListener{
    protected View popView;
    protected PopupWindow pop,pop_comment;//不同经理发表不同类型的消息下面操作的popwindow
    /**
     * Adapter position whose action popup was opened last, or -1 for none; a second tap on the
     * same row's icon only resets it to -1.
     */
    protected int clickId=-1;//点击评论按钮
    protected Button btn_comment;
    protected ListView lv;
    protected EditText et;//发表评论框
    private Button send;//发表评论按钮  
    /**
     * Written by the icon click (which clears referId) or by a comment line click, and read when
     * the comment is sent; a null referId sends a top-level comment.
     */
    protected String blogId,referId=null;//父Id,如果是回复别的回复，referId为子Id
    protected RequestQueue queue;
    protected JSONArray jsonArray;
    protected BaseAd baseAd;
    protected Handler handler=new Handler();
    private InputMethodManager imm;
    /**
     * Formatting to yyyyMMdd and parsing back cuts a timestamp down to local midnight, which
     * getDay uses to count whole days.
     */
    protected SimpleDateFormat simple=new SimpleDateFormat("yyyyMMdd");
    /**
     * Must run once the fragment is attached, since every step needs getActivity(); popView is
     * reassigned halfway, so afterwards it holds the comment input layout and not the action
     * layout.
     */
    public void baseInit(){
        queue=Volley.newRequestQueue(getActivity());
        popView=LayoutInflater.from(getActivity()).inflate(R.layout.circle_pop, null);
        pop=new PopupWindow(popView);
        pop.setAnimationStyle(R.style.CirclePopupWindowAnimation);
        // A background drawable is what lets setOutsideTouchable dismiss the popup on outside
        // touches on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // 200dp converted to pixels; the icon click reads this width to place the popup to the
        // left of the icon.
        pop.setWidth(Util.getInstance().dip2px(getActivity(), 200));
        //点击评论事件
        btn_comment= (Button) popView.findViewById(R.id.circle_pop_comment);
        btn_comment.setOnClickListener(this);
    
        popView=LayoutInflater.from(getActivity()).inflate(R.layout.circle_pop_comment, null);
        // Full display width, 60dp high, and focusable (last argument true) so the EditText inside
        // can take keyboard input.
        pop_comment=new PopupWindow(popView,getActivity().getWindowManager().getDefaultDisplay().getWidth(),Util.getInstance().dip2px(getActivity(), 60),true);
        pop_comment.setBackgroundDrawable(new BitmapDrawable());
        pop_comment.setOutsideTouchable(true);
        et= (EditText) popView.findViewById(R.id.circle_pop_comment_et);
        send= (Button) popView.findViewById(R.id.circle_pop_comment_send);
        send.setOnClickListener(this);
    }
    
    private void sendComment() {
        //发表评论
        String content=et.getText().toString();
        // Both empty text and text of 200 or more characters are rejected; 199 characters are
        // accepted.
        if (TextUtils.isEmpty(content)||content.length()>=200) {
            Prompt.showToast(getActivity(), "评论格式错误");
        } else {
            Prompt.showLoading(getActivity(), "正在提交评论");
            Map<String, String> map=new HashMap<String, String>();
            map.put("blogId", blogId);
            // referId is left out when null, so the request carries only blogId and content for a
            // top-level comment.
            if (referId!=null) {
                map.put("referId", referId);
            }
            map.put("content", et.getText().toString());
            // The same BaseBLL is handed to updateAd so the refresh request goes through it as
            // well.
            final BaseBLL bll=new BaseBLL(getActivity(), queue);
            bll.request(new CallBack<JSONObject>() {

               @Override
               public void run(boolean isError, JSONObject t) {
                   // On error the popup stays open with the typed text kept; the loading dialog is
                   // hidden in both cases.
                   if (!isError) {
                       pop_comment.dismiss();
                       Prompt.showToast(getActivity(), "评论提交成功");
                       updateAd(bll);
                   }
                   Prompt.hideLoading();
               }
            }, map, Constants.URL_ADDBLOGCOMMENT);
        }
    }
    
    /**
     * Fetches the post by the current blogId and expects exactly one entry in "list". The first
     * jsonArray entry with the same id gets its "comments" replaced, and the adapter is notified.
     * With any other list size or no matching id, nothing changes.
     */
    private void updateAd(BaseBLL bll){
        Map<String, String> params=new HashMap<String, String>();
        params.put("blogId", blogId);
        bll.request(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    JSONArray list=t.optJSONArray("list");
                    if (list!=null&&list.length()==1) {
                        JSONObject obj=list.optJSONObject(0);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String oldId=jsonArray.optJSONObject(i).optString("id");
                            if (oldId.equals(obj.optString("id"))) {
                                // If the response has no "comments" array, getJSONArray throws
                                // after this removal, so the post is left without comments and its
                                // row shows none.
                                jsonArray.optJSONObject(i).remove("comments");
                                try {
                                    jsonArray.optJSONObject(i).putOpt("comments", obj.getJSONArray("comments"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                baseAd.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }, params, Constants.URL_FINDBLOGBYID);
    }
    
    /**
     * Puts the input popup at the bottom of the list, clears the old text, and opens the keyboard
     * on a posted runnable.
     */
    private void openPopComment(String hint){
        // ADJUST_RESIZE makes the window resize when the keyboard appears, so the popup stays
        // visible above it.
        pop_comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop_comment.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
        et.setText("");
        // A null or empty hint keeps whatever hint was set last.
        if (!TextUtils.isEmpty(hint)) {
            et.setHint(hint);
        }
        // A zero delay still posts to the message queue, so the keyboard toggle runs after the
        // current click and the popup display have finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 得到InputMethodManager的实例  
                imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // 显示或者隐藏输入法  
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
        
    }

    @Override
    public void onClick(View v) {
        // Only the action popup's comment button and the send button are handled; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.circle_pop_comment:
                pop.dismiss();
                // Resetting clickId makes the next tap on the same row's icon open the action
                // popup again.
                clickId=-1;
                openPopComment("说点什么吧...");
                break;
            case R.id.circle_pop_comment_send:
                sendComment();
                break;
        }
    }
    
    /**
     * One row per jsonArray entry; it rebuilds the image grid and the comment lines on every bind
     * because recycled views carry old content.
     */
    public class BaseAd extends BaseAdapter{

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the entry's JSON text, not the JSONObject itself.
            return jsonArray.optString(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHold viewHold;
            // Holder pattern: child views are looked up once per inflated row and kept in the tag
            // for reuse.
            if (convertView==null) {
                viewHold=new ViewHold();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.circles_item, null);
                viewHold.img= (NetworkImageView) convertView.findViewById(R.id.circle_img);
                viewHold.img.setRound(true);
                viewHold.img.setDefaultImageResId(R.drawable.gelogo);
                viewHold.name= (TextView) convertView.findViewById(R.id.circle_name);
                viewHold.message= (TextView) convertView.findViewById(R.id.circle_message);
                viewHold.date= (TextView) convertView.findViewById(R.id.circle_date);
                viewHold.gridView= (MyGridView) convertView.findViewById(R.id.circle_gridView);
                viewHold.icon= (ImageView) convertView.findViewById(R.id.circle_item_icon);
                viewHold.rel= (RelativeLayout) convertView.findViewById(R.id.circle_item_re);
                viewHold.layout= (LinearLayout) convertView.findViewById(R.id.circle_item_layout);
                convertView.setTag(viewHold);
            }else{
                viewHold= (ViewHold) convertView.getTag();
            }
            final String id=jsonArray.optJSONObject(position).optString("id");
            // The listener is set again on each bind so it captures this row's position and id,
            // not those of the row the view was recycled from.
            viewHold.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the same row twice in a row only clears clickId, so the third tap
                    // opens the popup again.
                    if (clickId!=position) {
                        int[] location=new int[2];
                        v.getLocationOnScreen(location);
                        // The popup's height is matched to the row's RelativeLayout so it lines up
                        // with the row.
                        pop.setHeight(viewHold.rel.getHeight());
                        // Gravity.NO_GRAVITY places the popup at absolute screen coordinates, to the left
                        // of the icon with 25px more gap and top aligned with it. With the icon at
                        // x=600 and a 400px wide popup, x is 175.
                        pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-pop.getWidth()-25, location[1]);
                        clickId=position;
                        blogId=id;
                        referId=null;
                    }else{
                        clickId=-1;
                    }
                }
            });
            // A new ImageLoader is built on each bind, but every one shares the LruImageCache
            // instance, so loaded avatars are reused.
            viewHold.img.setImageUrl(jsonArray.optJSONObject(position).optString("avatar"), new ImageLoader(queue, LruImageCache.instance()));
            viewHold.img.setOnClickListener(new ClickImg(jsonArray.optJSONObject(position).optString("phone")));
            viewHold.name.setText(jsonArray.optJSONObject(position).optString("creatorName"));
            viewHold.message.setText(jsonArray.optJSONObject(position).optString("content"));
            long time=jsonArray.optJSONObject(position).optLong("createTime");
            // Both times are cut to local midnight before subtracting. For a post made yesterday
            // at 23:50 and viewed at 00:10, the gap is 86400000 ms, which gives 1 and the "days
            // ago" text; a post from the same day gives 0 and the "today" text.
            time=(getDay(System.currentTimeMillis())-getDay(time))/(1000*60*60*24);
            viewHold.date.setText(time==0?"今天":time+"天前");
            final JSONArray imageJson=jsonArray.optJSONObject(position).optJSONArray("imgs");
            // The grid is hidden when "imgs" is missing or empty; otherwise it gets a new
            // ImageAdapter for this row's images.
            if (imageJson!=null&&imageJson.length()>0) {
                viewHold.gridView.setVisibility(View.VISIBLE);
                BaseAdapter adapter=new ImageAdapter(imageJson);
                viewHold.gridView.setAdapter(adapter);
            }else{
                viewHold.gridView.setVisibility(View.GONE);
            }
            // Comment lines from a recycled row are cleared, and the layout is hidden until a
            // non-empty "comments" array is found.
            viewHold.layout.removeAllViews();
            viewHold.layout.setVisibility(View.GONE);
            JSONArray comments=jsonArray.optJSONObject(position).optJSONArray("comments");
            if (comments!=null&&comments.length()>0) {
                viewHold.layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < comments.length(); i++) {
                    layoutAddView(comments.optJSONObject(i), viewHold.layout,id);
                }
            }
            return convertView;
        }
        
        /**
         * Returns local midnight of the given day in milliseconds, or 0 if parsing fails.
         */
        private long getDay(long time){
            long dayStart=0;
            try {
                dayStart=simple.parse(simple.format(new Date(time))).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dayStart;
        }
        /**
         * Adds one line for the comment and then recurses depth first into "subs", so all replies
         * appear flat in the same layout right after their parent. Clicking any line targets the
         * row's post (id) and this comment's own id for the reply.
         */
        private void layoutAddView(final JSONObject obj, final LinearLayout lin,final String id){
            TextView tv=new TextView(getActivity());
            final String name=obj.optString("creatorName");
            final String content=obj.optString("content");
            final String referCreatorName=obj.optString("referCreatorName");
            SpannableString s;
            if (TextUtils.isEmpty(referCreatorName)) {
                s=new SpannableString(name+":"+content);
                // Only the author name is styled; for "Ann:hi" the span covers 0 to 3.
                s.setSpan(new MyClickableSpan(), 0, name.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                s=new SpannableString(name+"回复"+referCreatorName+":"+content);
                s.setSpan(new MyClickableSpan(), 0, name.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The offset 2 skips the two-character reply word; with name "Ann" and
                // referCreatorName "Bo", the second span covers 5 to 7.
                s.setSpan(new MyClickableSpan(), name.length()+2, referCreatorName.length()+name.length()+2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(s);
            
            // LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            JSONArray subs=obj.optJSONArray("subs");
            tv.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   blogId=id;
                   referId=obj.optString("id");
                   openPopComment("回复"+name);
               }
            });
            lin.addView(tv);
            if (subs!=null&&subs.length()>0) {
                for (int i = 0; i < subs.length(); i++) {
                    layoutAddView(subs.optJSONObject(i),lin,id);
                }
            }
        }
    }
    
    /**
     * Shared by both adapters; ImageAdapter fills only img.
     */
    private class ViewHold{
        NetworkImageView img;
        TextView name;
        TextView message;
        TextView date;
        MyGridView gridView;
        ImageView icon;
        RelativeLayout rel;
        LinearLayout layout;
    }
    
    private class ImageAdapter extends BaseAdapter{
        private JSONArray imageJson;
        
        private ImageAdapter(JSONArray imageJson) {
            this.imageJson = imageJson;
        }

        @Override
        public int getCount() {
            return imageJson.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            if (convertView==null) {
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.circle_image, null);
                viewHold=new ViewHold();
                viewHold.img= (NetworkImageView) convertView.findViewById(R.id.circle_content_image);
                viewHold.img.setDefaultImageResId(R.drawable.gelogo);
                convertView.setTag(viewHold);
            }else{
                viewHold=(ViewHold) convertView.getTag();
            }
            // Grid thumbnails load the URL with "!avatar" appended, while tapping one opens the
            // "!shop" versions built in click.
            viewHold.img.setImageUrl(imageJson.optString(position)+"!avatar", new ImageLoader(queue, LruImageCache.instance()));
            viewHold.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(imageJson,position);
                }
            });
            return convertView;
        }
    }
    
    private class ClickImg implements View.OnClickListener{
        private String phone;
        public ClickImg(String phone) {
          this.phone=phone;
        }

        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(),MemberInfoActivity_.class).putExtra("phone", phone).putExtra("type", "add"));
        }
    }
    
    /**
     * Builds the URL list for every image of the post with "!shop" appended and opens the viewer
     * at the tapped index.
     */
    private void click(JSONArray imageJson,int position){
        String[] array=new String[imageJson.length()];
        for (int i = 0; i < imageJson.length(); i++) {
            array[i]=imageJson.optString(i)+"!shop";
        }
        Intent intent=new Intent(getActivity(),Activity_showImages_.class);
        intent.putExtra("imgs", array);
        intent.putExtra("currentItem", position);
        getActivity().startActivity(intent);
    }
    
    
    /**
     * Draws a name in the paint's link color without an underline; its click only prints to
     * standard output.
     */
    private class MyClickableSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            System.out.println("点击了用户");
        }
        @Override    
        public void updateDrawState(TextPaint ds) {    
            ds.setColor(ds.linkColor);    
            ds.setUnderlineText(false);
        }    
    }
}
