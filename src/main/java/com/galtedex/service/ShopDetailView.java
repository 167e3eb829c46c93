/*
 * Screen callbacks the shop detail service drives, such as toasts, favorite state, navigation,
 * dialing and badges, on top of CommentView.
 */
package com.galtedex.service;

public interface ShopDetailView extends CommentView{

	//显示提示错误
	void showToast(String msg);
	//显示进度框
	void showLoading(String msg);
	//设置标题
	void setTitle(String title);
	//显示收藏
	void showFavorited(boolean isFavorited);
	//跳转
	void toActivity(String orgId, Class clazz);
	//开始导航
	void go(String shopData);
	//拨打电话
	void call(String phones);
	//设置徽章
	void setBadge(String employeeBadge, String promotionBadge,
			String wareBadge);
}
