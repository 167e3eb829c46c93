package com.galtedex.service;

import android.widget.TextView;

import com.galtedex.adapter.ShopDetailAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks CommentService uses for all view work. Implementations build the comment views, the
 * adapter and the reply popup, and supply the typed text, while CommentService keeps the data and
 * makes the requests.
 */
public interface CommentView {
    /**
     * 创建评论文本控件时调用
     * @return 返回创建好的评论文本控件
     */
    TextView createTextView();
    /**
     * 评论内容设置完成时调用，判断不同字段设置不同内容
     * @param comments 服务器传递过来的评论字段
     * @param adapter  adapter
     * @param commentService 
     */
    ShopDetailAdapter setAdapter(JSONArray comments,ShopDetailAdapter adapter,CommentService commentService);
    /**
     * 评论数量设置文本时调用
     * @param count 需要显示的文本内容
     */
    void commentCountSetText(String count);
    /**
     * 服务器返回数据时调用
     * @param data 服务器返回对象
     * @param skuJson 服务器返回规格参数
     */
    void setData(JSONObject data,JSONArray skuJson);
    /**
     * 小气泡弹出式编辑框时调用，可用来实例化View
     * @param string 编辑框的提示内容
     */
    void openPopWindow(String string);
    /**
     * 弹出软键盘时调用
     */
    void openKeyboard();
    /**
     * 关闭小气泡式编辑框时调用
     */
    void closePop();
    /**
     * 获取评论时调用，一般用来获取用户输入内容
     * @return 用户输入的评论内容
     */
    String getComment();
    /**
     * 网络连接失败时调用
     */
    void relog();
}
