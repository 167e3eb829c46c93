/*
 * Holds the service endpoint addresses and a few sharing settings as static strings, with no
 * behavior beyond building those strings once when the class is initialized. Every endpoint field
 * is derived from BASE. Most append a path to URLBASE, which is BASE plus "/cus". A later group
 * appends to MICRONET, which is URLBASE plus "/micronet", and URL_PRO appends directly to BASE.
 * The BLL classes read these fields when they build requests, so changing BASE moves every
 * endpoint at once, while SHARE_URL and the other share settings stay as written.
 */
package com.beltevan.bll;

public class Constants {

    /**
     * BASE, MICRONET and URLBASE are constant expressions, so Java inlines their values into any
     * class that references them at compile time; after editing BASE, recompile those classes or
     * they keep the old text. The String.format fields below are not constant expressions and are
     * computed when Constants is initialized.
     */
    public static final String BASE = "http://api.shop.example";
    /**
     * MICRONET repeats the "/cus" segment literally instead of building on URLBASE, so it matches
     * URLBASE plus "/micronet" only while URLBASE stays BASE plus "/cus"; the fields from
     * URL_ADDTOCART onward sit under this deeper prefix.
     */
    public static final String MICRONET = BASE + "/cus/micronet";
	/**
	 * Prefix for most endpoints; for example URL_LOGIN resolves to BASE followed by
	 * "/cus/passport/login.htm".
	 */
	public static final String URLBASE = BASE + "/cus";

	
	/**
	 * The format "%1s%2s" gives minimum field widths of 1 and 2, not argument positions (that
	 * would be "%1$s"), so it acts as plain concatenation only while the first argument has at
	 * least 1 character and the second at least 2; a one-character path such as "a" would be
	 * padded to " a". Every path in this class is longer, so no padding occurs.
	 */
	public static final String URL_LOGIN = String.format("%1s%2s", URLBASE,
					"/passport/login.htm");// 登录接口

	public static final String URL_LOGOUT = String.format("%1s%2s", URLBASE,
					"/passport/logout.htm");// 注销接口

	/**
	 * Endpoints under "/common/", including this one and the district, province, city and
	 * business-category lookups further down, resolve against URLBASE like the rest of this block.
	 */
	public static final String URL_FINDCITY = String.format("%1s%2s", URLBASE,
			"/common/findCity.htm");// 获取所有地区列表(省、市)

	/**
	 * ContactsBLL sends its four requests to URL_FINDCONTACTS, URL_FINDCONTACTBYPHONENUMBER,
	 * URL_ADDCONTACT and URL_DELETECONTACT.
	 */
	public static final String URL_FINDCONTACTS = String.format("%1s%2s",
			URLBASE, "/circle/findFriends.htm");// 查询通讯录列表

	public static final String URL_FINDCIRCLE = String.format("%1s%2s", URLBASE,
			"/circle/findFriendBlog.htm");// 查询家人圈列表

	public static final String URL_ADDBLOGCOMMENT = String.format("%1s%2s",
			URLBASE, "/circle/addBlogComment.htm");// 添加家人圈评论

	public static final String URL_FINDBLOGBYID = String.format("%1s%2s",
			URLBASE, "/circle/findBlogById.htm");// 查询家人圈内容

	public static final String URL_ADDBLOG = String.format("%1s%2s", URLBASE,
			"/circle/addBlog.htm");// 发表家人圈

	/**
	 * The field name and the path differ: this URL ends in "/circle/searchUnionCard.htm", and
	 * ContactsBLL sends it with a phoneNumber parameter.
	 */
	public static final String URL_FINDCONTACTBYPHONENUMBER = String.format(
			"%1s%2s", URLBASE, "/circle/searchUnionCard.htm");// 获取联系人

	public static final String URL_CHECKEASEMOB = String.format("%1s%2s",
			URLBASE, "/circle/checkEasemob.htm");

	public static final String URL_ADDFRIENDBOTHIM = String.format("%1s%2s",
			URLBASE, "/circle/addFriendBothIm.htm");// 将member注册为好友

	public static final String URL_UNBLACKFRIEND = String.format("%1s%2s",
			URLBASE, "/circle/unBlackFriend.htm");// 移除黑名单

	public static final String URL_BLACKFRIEND = String.format("%1s%2s",
			URLBASE, "/circle/blackFriend.htm");// 添加黑名单

	public static final String URL_FINDBLACKFRIENDS = String.format("%1s%2s",
			URLBASE, "/circle/findBlackFriends.htm");// 获得黑名单

	public static final String URL_DELETEFRIENDBOTHIM = String.format(
			"%1s%2s", URLBASE, "/circle/deleteFriendBothIm.htm");// 删除联系人

	/**
	 * This path sits under "/message/", not "/circle/", like URL_MESSAGELIST and URL_MESSAGEDETAIL
	 * below.
	 */
	public static final String URL_DELETEMESSAGE = String.format("%1s%2s",
			URLBASE, "/message/deleteMessage.htm");// 删除消息

	public static final String URL_FINDPROFILE = String.format("%1s%2s",
			URLBASE, "/circle/findProfileByImUsername.htm");// 查询会员信息

	/**
	 * URL_ADDCONTACT and URL_DELETECONTACT use "/circle/addFriend.htm" and
	 * "/circle/deleteFriend.htm", which are separate paths from the addFriendBothIm and
	 * deleteFriendBothIm ones above.
	 */
	public static final String URL_ADDCONTACT = String.format("%1s%2s", URLBASE,
			"/circle/addFriend.htm");// 添加朋友

	public static final String URL_DELETECONTACT = String.format("%1s%2s",
			URLBASE, "/circle/deleteFriend.htm");// 删除朋友

	public static final String URL_FINDDISTRICT = String.format("%1s%2s",
			URLBASE, "/common/findDistrict.htm");// 查找区域(市、区)

	public static final String URL_FINDPROVINCES = String.format("%1s%2s",
			URLBASE, "/common/findProvinces.htm");// 查找省列表

	public static final String URL_FINDCITIES = String.format("%1s%2s",
			URLBASE, "/common/findCities.htm");// 根据省ID查找城市列表

	public static final String URL_FINDBUSINESSCATEGORY = String.format(
			"%1s%2s", URLBASE, "/common/findBusinessCategory.htm");// 查找商家类别接口

	/**
	 * The "/shop/" endpoints below all share URLBASE plus "/shop/"; URL_CREATECOMMENT among them
	 * is the one CreateCommentBLL sends with wareId, goodBad, content and anonymous.
	 */
	public static final String URL_FINDNEARBYSHOP = String.format("%1s%2s",
			URLBASE, "/shop/findNearbyShop.htm");// 查找附近商铺接口

	public static final String URL_SEARCHSHOP = String.format("%1s%2s", URLBASE,
			"/shop/searchShop.htm");// 模糊搜索支持接口

	public static final String URL_FINDSHOPDETAIL = String.format("%1s%2s",
			URLBASE, "/shop/findShopDetail.htm");// 查询商铺详情

	/**
	 * URL_FINDWARES and URL_FINDWARESBYCATID both end in "/findWares.htm" but resolve to different
	 * URLs, the first under "/cus/shop" and the second under "/cus/micronet"; URL_FINDWAREBYID and
	 * URL_FINDWARE differ in the same way.
	 */
	public static final String URL_FINDWARES = String.format("%1s%2s", URLBASE,
			"/shop/findWares.htm");// 查询商品列表

	public static final String URL_FINDPROMOTIONS = String.format("%1s%2s",
			URLBASE, "/shop/findPromotions.htm");// 查询优惠活动列表

	public static final String URL_FINDEMPLOYEES = String.format("%1s%2s",
			URLBASE, "/shop/findEmployees.htm");// 查询员工列表

	public static final String URL_ADDAPPOINTMENT = String.format("%1s%2s",
			URLBASE, "/shop/addAppointment.htm");// 添加预约

	public static final String URL_FINDPROMOTIONBYID = String.format(
			"%1s%2s", URLBASE, "/shop/findPromotionById.htm");// 查询优惠活动详情

	public static final String URL_FINDAPPOINTMENTS = String.format("%1s%2s",
			URLBASE, "/shop/findAppointments.htm");// 查询预约列表

	public static final String URL_FINDWAREBYID = String.format("%1s%2s",
			URLBASE, "/shop/findWareById.htm");// 获取商品信息

	public static final String URL_FINDEMPLOYEEBYID = String.format("%1s%2s",
			URLBASE, "/shop/findEmployeeById.htm");// 查询员工详情

	public static final String URL_FINDBADGE = String.format("%1s%2s", URLBASE,
			"/shop/findBadge.htm");// 查询商家或者部落客作品的评价徽章

	public static final String URL_CREATECOMMENT = String.format("%1s%2s",
			URLBASE, "/shop/createComment.htm");// 创建商品评价

	public static final String URL_FINDCOMMENT = String.format("%1s%2s",
			URLBASE, "/shop/findComment.htm");// 查询商品评价列表

	public static final String URL_BUY = String.format("%1s%2s", URLBASE,
			"/shop/buy.htm");// 直接购买

	/**
	 * FIND_BALANCE is the only endpoint field without the URL_ prefix, so a search for URL_ names
	 * will not find it.
	 */
	public static final String FIND_BALANCE = String.format("%1s%2s", URLBASE,
			"/user/findBalance.htm");// 查询余额

	public static final String URL_FINDOPENSHOP = String.format("%1s%2s",
			URLBASE, "/user/findOpenShop.htm");// 查询申请开店商家的信息

	public static final String URL_FAVORITE = String.format("%1s%2s", URLBASE,
			"/shop/favorite.htm");// 收藏商铺

	public static final String URL_UNFAVORITE = String.format("%1s%2s",
			URLBASE, "/shop/unfavorite.htm");// 取消收藏

	public static final String URL_MESSAGELIST = String.format("%1s%2s",
			URLBASE, "/message/messageList.htm");// 消息列表

	public static final String URL_MESSAGEDETAIL = String.format("%1s%2s",
			URLBASE, "/message/messageDetail.htm");// 消息详情

	public static final String URL_INFO = String.format("%1s%2s", URLBASE,
			"/user/info.htm");// 查询个人信息

	/**
	 * URL_CONSUMERECORD and URL_RECHARGERECORD use the "/qht/" path, while URL_LINECONSUMERECORD
	 * further down uses "/user/consumeRecord.htm"; ConsumeRecordBLL sends to URL_CONSUMERECORD.
	 */
	public static final String URL_CONSUMERECORD = String.format("%1s%2s",
			URLBASE, "/qht/findMemberConsumeBill.htm");// 消费记录

	public static final String URL_RECHARGERECORD = String.format("%1s%2s",
			URLBASE, "/qht/findMemberRechargeCashRecord.htm");// 充值记录

	public static final String URL_FINDFAVORITEDSHOP = String.format(
			"%1s%2s", URLBASE, "/user/findFavoritedShop.htm");// 查找喜欢的商铺列表

	public static final String URL_EDITAVATAR = String.format("%1s%2s", URLBASE,
			"/user/editAvatar.htm");// 编辑头像

	public static final String URL_FINDBINDEDSHOP = String.format("%1s%2s",
			URLBASE, "/user/findBindedShop.htm");// 查找绑定的商家

	public static final String URL_MEMBERDETAIL = String.format("%1s%2s",
			URLBASE, "/user/memberDetail.htm");// 会员详情

	public static final String URL_SETPUSHTOKEN = String.format("%1s%2s",
			URLBASE, "/passport/setPushToken.htm");// 修改push token

	public static final String URL_GALLERY = String.format("%1s%2s", URLBASE,
			"/home/gallery.htm");// 画廊接口

	public static final String URL_ABOUT = String.format("%1s%2s", URLBASE,
			"/about.htm");// 关于我们

	/**
	 * URL_PRO is built from BASE, not URLBASE, so its path lacks the "/cus" segment and ends in
	 * ".html" rather than ".htm".
	 */
	public static final String URL_PRO = String.format("%1s%2s", BASE,
			"/legal/privacypolicy.html");// 隐私权政策

	public static final String URL_SENDVERIFYCODE = String.format("%1s%2s",
			URLBASE, "/passport/sendVerifyCode.htm");// 发送验证码接口

	public static final String URL_LINECONSUMERECORD = String.format(
			"%1s%2s", URLBASE, "/user/consumeRecord.htm");// 消费记录

	public static final String URL_REGISTER = String.format("%1s%2s", URLBASE,
			"/passport/register.htm");// 注册

	public static final String URL_UPDATEPROFILE = String.format("%1s%2s",
			URLBASE, "/passport/updateProfile.htm");// 编辑个⼈信息

	public static final String URL_VERIFYFORGETCODE = String.format("%1s%2s",
			URLBASE, "/passport/verifyForgetCode.htm");// 重置密码之验证

	public static final String URL_RESETPASSWORD = String.format("%1s%2s",
			URLBASE, "/passport/resetPassword.htm");// 重置密码

	public static final String URL_RANDOMSIGNATURE = String.format("%1s%2s",
			URLBASE, "/passport/randomSignature.htm");

	public static final String URL_UPDATEPASSWORD = String.format("%1s%2s",
			URLBASE, "/passport/updatePassword.htm");// 修改密码

	public static final String URL_FINDPROFILEBYPHONE = String.format(
			"%1s%2s", URLBASE, "/passport/findProfile.htm");// findProfileByPhone

	public static final String URL_FINDBLOGBYPHONE = String.format("%1s%2s",
			URLBASE, "/circle/findMyBlog.htm");

	/**
	 * From here through URL_DELETEBILLBYID every URL is MICRONET plus a path, so each resolves
	 * under BASE followed by "/cus/micronet/".
	 */
	public static final String URL_ADDTOCART = String.format("%1s%2s", MICRONET,
			"/addToCart.htm");// 将商品加入购物车

	public static final String URL_CARPAY = String.format("%1s%2s",
			MICRONET, "/createBillPayItemByCardBalance.htm");// 会员卡支付金钱

	public static final String URL_DELETEAPPOINTMENTBYCREATOR = String.format("%1s%2s",
			MICRONET, "/deleteAppointmentByCreator.htm");// 取消预约

	public static final String URL_FINDEMPWORKS = String.format("%1s%2s",
			MICRONET, "/findEmpWorks.htm");// 查找部洛客作品列表
	
	public static final String URL_FINDLIMITSETTINGS = String.format("%1s%2s",
			MICRONET, "/findLimitSettings.htm");// 查找限时抢购列表
	
	public static final String URL_CREATEAPPOINTMENT = String.format("%1s%2s",
			MICRONET, "/createAppointment.htm");// 创建预约
	
	public static final String URL_FINDEMPWORKDETAIL = String.format("%1s%2s",
			MICRONET, "/findEmpWorkDetail.htm");// 显示部落客作品详情
	
	public static final String URL_ADDEMPWORKCOMMENT = String.format("%1s%2s",
			MICRONET, "/addEmpWorkComment.htm");// 添加作品点评
	
	public static final String URL_FINDEMPWORKCOMMENTS = String.format("%1s%2s",
			MICRONET, "/findEmpWorkComments.htm");// 作品点评列表
	
	public static final String URL_FINDSHOPPINGCART = String.format("%1s%2s",
			MICRONET, "/findShoppingCartItems.htm");// 查找购物车列表
	
	public static final String URL_FINDWARE = String.format("%1s%2s",
			MICRONET, "/findWareById.htm");// 获取商品信息
	
	public static final String URL_DELETECARTBYIDS = String.format("%1s%2s",
			MICRONET, "/deleteShoppingCartItemByIds.htm");// 删除购物车中商品
	
	public static final String URL_UPDATESHOPPINGCARTITEMS = String.format("%1s%2s",
			MICRONET, "/updateShoppingCartItems.htm");// 更新商品数量
	
	/**
	 * This field keeps a lower-case name unlike the others, and references must use that exact
	 * spelling.
	 */
	public static final String URL_findaddressitems = String.format("%1s%2s", MICRONET,
					"/findAddressItems.htm");// 查询地址列表

	public static final String URL_CREATEADDRESSITEM = String.format("%1s%2s", MICRONET,
			"/createAddressItem.htm");// 添加新地址
	

	public static final String URL_EDITADDRESSITEM = String.format("%1s%2s", MICRONET,
			"/editAddressItem.htm");// 编辑地址

	
	public static final String URL_DELETEADDRESSITEMBYID = String.format("%1s%2s", MICRONET,
			"/deleteAddressItemById.htm");// 删除地址

	public static final String URL_CREATEBILL = String.format("%1s%2s", MICRONET,
			"/createBill.htm");// 创建订单

	public static final String URL_FINDBILLS = String.format("%1s%2s", MICRONET,
			"/findBills.htm");// 查询个人账单列表

	public static final String URL_FINDREDENVELOPESETTIONS = String.format("%1s%2s", MICRONET,
			"/findRedEnvelopeSettings.htm");// 查询正在进行中的红包事件
	

	public static final String URL_PICKREDENVELOPE = String.format("%1s%2s", MICRONET,
			"/pickRedEnvelope.htm");// 领取红包

	
	public static final String URL_FINDBILLITEMBYBILLID = String.format("%1s%2s", MICRONET,
			"/findBillItemByBillId.htm");// 获取订单明细

	public static final String URL_FINDBILLBYID = String.format("%1s%2s", MICRONET,
			"/findBillById.htm");// 获取订单信息

	public static final String URL_REDENVELOPESETTING = String.format("%1s%2s", MICRONET,
			"/redEnvelopeSetting.htm");// 获取红包信息

	public static final String URL_FINDREDENVELOPES = String.format("%1s%2s", MICRONET,
			"/findRedEnvelopes.htm");// 查找生成的红包列表

	public static final String URL_UPDATEBILLADDRESS = String.format("%1s%2s", MICRONET,
			"/updateBillAddress.htm");//修改订单地址

	public static final String URL_UPDATEAPPOINTMENTADDRESS = String.format("%1s%2s", MICRONET,
			"/updateAppointmentAddress.htm");//修改预约地址

	public static final String URL_FINDWARECATS = String.format("%1s%2s", MICRONET,
			"/findWareCats.htm");//查找商品类别列表

	public static final String URL_FINDWARESBYCATID = String.format("%1s%2s", MICRONET,
			"/findWares.htm");//查找类别下的商品列表

	public static final String URL_DELETEBILLBYID = String.format("%1s%2s", MICRONET,
			"/deleteBillById.htm");//删除订单


	/**
	 * The share settings from here on are plain literals, not built from BASE, so changing the API
	 * host does not change them.
	 */
	public static final String WEIXNIID = "YOUR_WECHAT_APP_ID";

	public static final String SHARE_URL = "http://www.baidu.com";

	public static final String SHARECONTENT = "";
	
	public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * All members are static, so instances made through this public constructor carry no state of
     * their own.
     */
    public Constants() {
    }
}
