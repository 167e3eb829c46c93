/*
 * Keeps the comment state for a detail screen and leaves all UI work to a CommentView
 * implementation. find posts a paged comment query, and its Response replaces comments for page 1
 * or appends later pages before refreshing the adapter, so setAdapter must have run first.
 * openPopWindow stores the comment being replied to and its top-level comment; createComment posts
 * the reply, and CommentResponse inserts the returned comment into that top-level comment's subs.
 * closeDialog lets two concurrent requests share one loading dialog.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.SendCommentActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.beltevan.yunhao.social.ResponseHandlerNotClose;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.adapter.ShopDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CommentService {
    protected JSONObject data,pager;
    protected JSONArray comments,skus;
    /**
     * Set by find and read by Response to choose between replacing and appending.
     */
    protected int currentPageNo;
    /**
     * Flips on each closeDialog call: the first call only sets it, the second hides the loading
     * dialog, so a dialog shared by two requests closes when both have answered.
     */
    protected boolean isClose=false;
    protected CommentView ife;
    protected ShopDetailAdapter adapter;
    /**
     * referId is the comment being replied to and goes to the server; topCommentId is the
     * top-level comment whose subs get the new reply locally.
     */
    protected String referId,topCommentId;
    protected Handler handler=new Handler();
    protected Activity activity;
    /**
     * @param ife 具体实现接口
     */
    protected CommentService(CommentView ife,Activity activity) {
        this.ife=ife;
        this.activity=activity;
    }
    public void setData(JSONObject d){
        data=d;
    }
    /**
     * 获取多个评论信息调用
     * @param pageNo
     * @param context
     * @param params
     */
    protected void find(int pageNo,boolean isClose,Context context,RequestParams params) {
       this.currentPageNo=pageNo;
       Prompt.showLoading(context, "正在获取店铺信息");
       HttpclientUtil.post(Constants.URL_FINDCOMMENT, params, new Response(isClose,context));
    }
    
    /**
     * id is the top-level comment under which this array is shown. A comment whose referId equals
     * id is a direct reply and shows as "name:content"; any other gets the "name reply
     * other:content" form. Nested "subs" are added after their parent in the same layout.
     */
    public void appendComment(JSONArray array,LinearLayout linearLayout,final String id){
        for (int i = 0; i < array.length(); i++) {
            TextView tv=ife.createTextView();
            tv.setPadding(0, 2, 0, 2);
            final JSONObject obj=array.optJSONObject(i);
            final String content=obj.optString("content");
            final String creatorName=obj.optString("creatorName");
            final String referCreatorName=obj.optString("referCreatorName");
            String referId=obj.optString("referId");
            SpannableString s;
            if (id.equals(referId)) {
                s=new SpannableString(creatorName+":"+content);
                s.setSpan(new MyClickableSpan(creatorName), 0, creatorName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                s=new SpannableString(creatorName+"回复"+referCreatorName+":"+content);
                s.setSpan(new MyClickableSpan(creatorName), 0, creatorName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Offset 2 skips the two-character reply word; for "Ann" replying to "Bo" the
                // second span covers 5 to 7.
                s.setSpan(new MyClickableSpan(referCreatorName), creatorName.length()+2, referCreatorName.length()+creatorName.length()+2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(s);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any line targets that comment's id for the reply and keeps the
                    // top-level id for local insertion.
                    openPopWindow("回复:"+creatorName, obj.optString("id"), id);
                }
            });
            linearLayout.addView(tv);
            JSONArray subs=obj.optJSONArray("subs");
            if (subs.length()>0) {
                appendComment(subs, linearLayout, id);
            }
        }
    }
    
    private class MyClickableSpan extends ClickableSpan{
        private String name;
        public MyClickableSpan(String name) {
            this.name=name;
        }

        @Override
        public void onClick(View widget) {
            System.out.println("点击了用户");
        }
        @Override    
        public void updateDrawState(TextPaint ds) {  
            // Names equal to this fixed label get a fixed pink color; all other names use the link
            // color.
            if (name.equals("店长")) {
                ds.setColor(Color.parseColor("#f13e66"));    
            }else{
                ds.setColor(ds.linkColor); 
            }
            ds.setUnderlineText(false);
        }    
    }
    
    protected void closeDialog(){
        if (isClose) {
            Prompt.hideLoading();
            isClose=false;
        }else{
            isClose=true;
        }
    }
    
    /**
     * The ids are stored before the keyboard opens, and the keyboard opens on a posted runnable
     * after the popup is shown.
     */
    public void openPopWindow(String hint,String id,String tId){
        ife.openPopWindow(hint);
        referId=id;
        topCommentId=tId;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ife.openKeyboard();
            }
        }, 0);
    }
    
    /**
     * 创建评论
     * @param context
     */
    public void createComment(final Context context){
        // Only referId and content are sent; topCommentId stays local for CommentResponse.
        String content=ife.getComment();
        if(TextUtils.isEmpty(content)){
            Prompt.showToast(context, "评论内容不能为空");
        }else{
            Prompt.showLoading(context, "正在提交评论");
            RequestParams params=new RequestParams();
            params.put("referId", referId);
            params.put("content", content);
            HttpclientUtil.post(Constants.URL_CREATECOMMENT, params, new CommentResponse(context));
        }
   }
    
    public void setAdapter(){
        // The view may return the same adapter or a new one, and the result replaces the stored
        // adapter.
        adapter=ife.setAdapter(comments,adapter,this);
    }
    
    /**
     * Does nothing until setData has run. For type "SHOP" the target id comes from the nested
     * "shop" object; the result returns with request code 1.
     */
    public void sendComment(Activity activity,String type){
        if (data!=null) {
            Intent intent=new Intent(activity,SendCommentActivity_.class);
            String id=data.optString("id");
            if (type.equals("SHOP")) {
                id=data.optJSONObject("shop").optString("id");
            }
            intent.putExtra("targetId", id);
            intent.putExtra("targetType", type);
            activity.startActivityForResult(intent, 1);
        }
    }
    public class findDataResponse extends ResponseHandlerNotClose{
        private String msg;

        public findDataResponse(Context context,String msg) {
            super(context);
            this.msg=msg;
        }

        @Override
        public void method(JSONObject jsonObject) {
            closeDialog();
            if (jsonObject.optBoolean("success")) {
                JSONObject data=null;
                // "ware" reads the object under that key plus "skus"; "employee" takes the first
                // "list" entry and passes skus unchanged; any other msg passes null data.
                if (msg.equals("ware")) {
                    data=jsonObject.optJSONObject(msg);
                    skus=jsonObject.optJSONArray("skus");
                }else if (msg.equals("employee")) {
                    data=jsonObject.optJSONArray("list").optJSONObject(0);
                }
                ife.setData(data, skus);
                CommentService.this.setData(data);
            }else{
                // When the response is unsuccessful the user sees a toast and the activity is
                // closed.
                Prompt.showToast(activity, "需要获取的数据不存在");
                activity.finish();
            }
        }
    }
    private class Response extends ResponseHandlerNotClose{
        private boolean isClose;
        public Response(boolean isClose,Context context) {
            super(context);
            this.isClose=isClose;
        }

        @Override
        public void method(JSONObject jsonObject) {
            if (isClose) {
                Prompt.hideLoading();
            }else{
                closeDialog();
            }
            if (jsonObject.optBoolean("success")) {
                pager=jsonObject.optJSONObject("pager");
                ife.commentCountSetText(pager.optString("total")+"人评论");
                JSONArray array= jsonObject.optJSONArray("list");
                // Page 1 replaces the list; for later pages each item is put onto the existing
                // array, so 10 items on page 2 grow it by 10.
                if (currentPageNo==1) {
                    comments=array;
                }else{
                    for (int j = 0; j < array.length(); j++) {
                        comments.put(array.optJSONObject(j));
                    }
                }
                adapter.refresh(comments);
            }else{
                failure(jsonObject);
            }
        }
    }
    
    /**
     * 发表评论监听事件处理
     *
     */
    private class CommentResponse extends ResponseHandler{
        public CommentResponse(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject jsonObject) {
            boolean b=false;
            ife.closePop();
            // Only top-level comments are checked; the reply goes into the subs of the first one
            // whose id equals topCommentId, and without a match the list is not refreshed.
            for (int i = 0; i < comments.length(); i++) {
                JSONObject obj=comments.optJSONObject(i);
                if (obj.optString("id").equals(topCommentId)) {
                    b=true;
                    obj.optJSONArray("subs").put( jsonObject.optJSONObject("comment"));
                    break;
                }
            }
            if (b) {
                adapter.refresh(comments);
            }
        }
    }
}
