/*
 * Holds, as public static string constants, the addresses the app talks to: fixed web pages and
 * outside services, plus API endpoints built by joining a host-dependent base, the VERSION path
 * and a per-call suffix. AppContext.isTestEnv chooses between test and production hosts for
 * BASE_URL, ZF_URL and HOT_FEEDS_BANNER, and that choice is fixed once the class has been
 * initialized. Static fields are initialized from top to bottom, so each derived constant must
 * stay below the constants it joins.
 */
package calnelia.com.yidian.bean;

import calnelia.com.yidian.ui.AppContext;

/**
 * Every member is a public static field read as Urls.NAME, so no instance of the class is needed.
 * Several values depend on AppContext, so the first access to any of them also loads AppContext's
 * flag.
 */
public class Urls {
	
	/**
	 * This web address has a literal "www" host, so it is the same in test and production and is
	 * not moved by a change to HOST.
	 */
	public static final String WEB_USER_PAGE = "http://www.shop-platform.example/shop/account";
	
	/**
	 * Like WEB_USER_PAGE, this address is a literal that stays the same in both environments and
	 * does not follow HOST.
	 */
	public static final String WEB_MERCHANT_PAGE = "http://www.shop-platform.example/shop/merchant";
	
	/**
	 * The number is kept as a String rather than a numeric type, so its dashes survive as written
	 * for display or dialing.
	 */
	public final static String YiDian_Service_Number = "400-000-0000";
	
	/**
	 * This is the lower end of an int range paired with CUSTOMER_SERVICE_MAX. The gap is 100
	 * (10100 minus 10000), and whether each end is inclusive depends on the code that compares
	 * against these values.
	 */
	public final static int CUSTOMER_SERVICE_MIN = 10000;
	
	/**
	 * This is the upper end of the range that starts at CUSTOMER_SERVICE_MIN. It must stay above
	 * the minimum, or no value can fall between the two ends.
	 */
	public final static int CUSTOMER_SERVICE_MAX = 10100;
	
	/**
	 * HOST is the domain shared by BASE_URL and ZF_URL. Changing it moves every endpoint built
	 * from those two, but not the literal URLs in this class, which repeat the domain in full.
	 */
	public final static String HOST = "shop-platform.example";
	
	// test or production API host, depending on the app environment
	public final static String BASE_URL = (AppContext.isTestEnv ? "http://test-api." : "http://api.") + HOST;

	public final static String ZF_URL = (AppContext.isTestEnv ? "http://test-zf." : "http://zf.") + HOST;

	/**
	 * This is a fixed page on the "www" host, and it does not change between test and production.
	 */
	public final static String CONSUMPTION_CODE = "http://www.shop-platform.example/shop/consume";

	public final static String ZF_GET_ORDER = ZF_URL + "/shop/zf/webchantpay/advanceWxPay.d";

	/**
	 * Unlike BASE_URL, this image base ends with "/", so a key appended to it should not start
	 * with a slash. Appending "/a.jpg" would give a double slash. The base is a literal and does
	 * not follow the environment flag.
	 */
	public final static String IMG_URL = "http://fqn.shop-platform.example/";

	/**
	 * This value is a bare domain with no scheme, path or trailing slash. Unlike IMG_URL, it
	 * cannot be used by itself as a prefix for a full address.
	 */
	public final static String IMG_URL_QN = "qiniucdn.com";

	public final static String VERSION = "/v1/api/shop";

	/**
	 * The home page address is a literal and is the same in both environments.
	 */
	public final static String HOME_PAGE = "http://www.shop-platform.example/";
	
	/**
	 * This value is used as is; it is not joined with any host or path in this class.
	 */
	public final static String GO_H5_QUESTIONNAIRE_SIGN = "QUESTIONNAIRE_SIGN_PLACEHOLDER";

	/**
	 * This production banner address repeats by hand what BASE_URL gives in production, followed
	 * by "/static/banner/index.html". Changing HOST does not update it.
	 */
	public static final String HOT_FEEDS_BANNER_RELEASE = "http://api.shop-platform.example/static/banner/index.html";
	/**
	 * This test banner address matches the test form of BASE_URL followed by the same static path.
	 * It also has to be edited by hand if the test host changes.
	 */
	public static final String HOT_FEEDS_BANNER_TEST = "http://test-api.shop-platform.example/static/banner/index.html";
	/**
	 * The banner address is chosen with the same flag as BASE_URL, but from the two literal
	 * addresses above rather than by concatenation. Both must be declared above this line so they
	 * hold their values when it runs.
	 */
	public static final String HOT_FEEDS_BANNER = AppContext.isTestEnv ? HOT_FEEDS_BANNER_TEST : HOT_FEEDS_BANNER_RELEASE ;
	/**
	 * This address does not depend on the environment flag or on HOST, and no other constant in
	 * this class builds on it.
	 */
	public static final String HOT_FEEDS_BANNER_APP_URL = "http://callapp.cc";

	/**
	 * 获取位置经纬度(上报位置)
	 */
	public final static String LOC_URL = "http://ip.taobao.com/service/getIpInfo.php";
	/**
	 * This is an outside service address that is not built from HOST or from the environment flag,
	 * so test and production builds call the same place.
	 */
	public final static String LOC_URL_IP = "http://pv.sohu.com/cityjson";

	/**
	 * 获取验证码
	 */
	public final static String GET_VALID_CODE = BASE_URL + VERSION + "/account/mobilePhoneCaptcha.d";
	/**
	 * 验证码校验
	 */
	public final static String CHECK_VALID_CODE = BASE_URL + VERSION + "/account/verifyMobilePhoneCaptcha.d";
	/**
	 * 更新检测
	 */
	public final static String CHECK_UPDATE = BASE_URL + VERSION + "/checkUpdate.d";
	/**
	 * 获取七牛云图片资源的Token信息
	 */
	public final static String GET_QN_TOKEN = BASE_URL + VERSION + "/token/getQnToken.d";
	/**
	 * 用户注册
	 */
	public static final String USER_REGISTER = BASE_URL + VERSION + "/account/regCommUser.d";

	/**
	 * 登录
	 */
	public final static String USER_LOGIN = BASE_URL + VERSION + "/account/commLogin.d";
	/**
	 * 第三方登录
	 */
	public final static String USER_THIRD_LOGIN = BASE_URL + VERSION + "/account/otherLogin.d";
	/**
	 * 更新头像 昵称 个签 性别 手机
	 */
	public final static String USER_UPDATE_ACCOUNT_INFO = BASE_URL + VERSION + "/account/updateAccountInfo.d";
	/**
	 * 获取用户信息
	 */
	public final static String USER_GET_INFO = BASE_URL + VERSION + "/user/getAccountBaseInfo.d";
	/**
	 * 校验手机是否绑定
	 */
	public final static String CHECK_Binding_EXIST = BASE_URL + VERSION + "/account/verifyRegMobilePhone.d";

	/**
	 * 大咖推荐档次列表-热门用户列表
	 */
	public final static String GET_HOT_USERS_LIST = BASE_URL + VERSION + "/user/getBigVList.d";

	/**
	 * 获取附近的人list
	 */
	public final static String GET_NEARBY_PEOPLE_LIST = BASE_URL + VERSION + "/nearby/getNerarbyPeople.d";

	/**
	 * 获取热门城市list 定位，扫码时用
	 */
	public final static String GET_HOT_CITY_LIST = BASE_URL + VERSION + "/home/getHotCity.d";

	/**
	 * 绑定手机
	 */
	public final static String BANDING_PHONE_NUMBER = BASE_URL + VERSION + "/account/bindingMobilePhone.d";
	/**
	 * 更新绑定手机
     */
	public final static String UPDATE_BANDING_PHONE_NUMBER = BASE_URL + VERSION + "/account/updateBindingMobilePhone.d";

	/**
	 * 更新密码
     */
	public final static String UPDATE_PWD = BASE_URL + VERSION + "/account/updatePassword.d";

	/**
	 * 改变用户中心背景图片
	 */
	public final static String UPDATE_HOME_BACKGROUND_IMG = BASE_URL + VERSION + "/user/editFBackgroundImg.d";

	/**
	 * 我的关注列表
	 */
	public final static String GET_FOLLOWING_LIST = BASE_URL + VERSION + "/user/getMyAttentionList.d";

	/**
	 * 我的被关注列表
	 */
	public final static String GET_FOLLOWED_LIST = BASE_URL + VERSION + "/user/getMyToAttentionList.d";

	/**
	 * 关注
	 */
	public final static String ATTENTION_ACCOUNT = BASE_URL + VERSION + "/user/attentionAccount.d";

	/**
	 * 取消关注
	 */
	public final static String UNATTENTION_ACCOUNT = BASE_URL + VERSION + "/user/cancelAttentionAccount.d";

	/**
	 * 我的收藏列表
	 */
	public final static String GET_MY_COLLECTION_LIST = BASE_URL + VERSION + "/favourite/getMyFavourite.d";

	/**
	 * 我的购物车列表
	 */
	public final static String GET_MY_SHOPPING_BAG_LIST = BASE_URL + VERSION + "/shopBag/getMyShopBag.d";

	/**
	 * 我的推荐列表
	 */
	public final static String GET_MY_RECOMMEND = BASE_URL + VERSION + "/recommend/getMyRecommend.d";

	/**
	 * 我的赏金
	 */
	public final static String GET_MY_TOTAL_CASH = BASE_URL + VERSION + "/user/getTotaIncomeAndExpensesl.d";

	/**
	 * 获取我的返利统计
	 */
	public final static String GET_MY_REBATE_STATISTICS = BASE_URL + VERSION + "/user/getMyRebateStatistics.d";

	/**
	 * 获取我的返利明细
	 */
	public final static String GET_MY_REBATE_DETAIL = BASE_URL + VERSION + "/user/getRebateDatail.d";

	/**
	 * 获取我的已经绑定的银行卡
	 */
	public final static String GET_BANK_CARD_INFO = BASE_URL + VERSION + "/user/getAccountBingdingBankCard.d";
	/**
	 * 获取新的支持银行列表
     */
	public final static String GET_BANK_LIST = BASE_URL + VERSION + "/bank/getBankList.d";

	/**
	 * 绑定银行卡
	 */
	public final static String BINDING_BANK_CARD = BASE_URL + VERSION + "/user/bindingBankCard.d";
    /**
     * 绑定银行卡新接口
     */
    public final static String BINDING_BANK_CARD_NEW = BASE_URL + VERSION + "/bank/bindingBankCard.d";
	/**
	 * 解绑银行卡
	 */
	public final static String UNBINDING_BANK_CARD = BASE_URL + VERSION + "/user/delAccountBankCard.d";

	/**
	 * 获取绑定的银行卡信息列表
	 */
	public final static String GET_ACCOUNT_BANKCARD = BASE_URL + VERSION + "/user/getAccountBankCard.d";

	/**
	 * 获取某个银行卡的信息
	 */
	public final static String GET_ACCOUNT_BANKCARD_INFO = BASE_URL + VERSION + "/user/getAccountBankCardInfo.d";
	
	
	/**
	 * 获取商家信息
	 */
	public final static String GET_MERCHANT_INFO_LIST = BASE_URL + VERSION + "/merchant/getMerchantInfo.d";
	/**
	 * 获取商家信息列表
	 */
	public final static String GET_MERCHANT_INFOS_LIST = BASE_URL + VERSION + "/merchant/getMerchantInfos.d";

	/**
	 * 删除购物车的item
	 */
	public final static String DELETE_SHOPPING_BAG_ITEM_LIST = BASE_URL + VERSION + "/shopBag/batchDelShopBagByItem.d";

	/**
	 * 批量添加商品进购物车
	 */
	public final static String ADD_TO_SHOPPING_BAGS_LIST = BASE_URL + VERSION + "/shopBag/batchAddItemToShopBag.d";

	/**
	 * 添加商品进购物车
	 */
	public final static String ADD_TO_SHOPPING_BAGS = BASE_URL + VERSION + "/shopBag/addItemToShopBag.d";

	/**
	 * 添加商品进收藏
	 */
	public final static String ADD_ITEM_TO_MY_COLLECTIONS = BASE_URL + VERSION + "/favourite/addItemToFavourite.d";

	/**
	 * 删除收藏的商品
	 */
	public final static String DELETE_MY_COLLECTIONS_ITEM = BASE_URL + VERSION + "/favourite/delFavouriteItem.d";

	/**
	 * 获取首页基础数据
	 */
	public final static String GET_HOME_BASE = BASE_URL + VERSION + "/home/getHomeBase.d";

	/**
	 * 获取首页轮播图
	 */
	public final static String GET_HOME_BANNER = BASE_URL + VERSION + "/home/getHomeBanners.d";

	/**
	 * 获取首页大咖列表 home
	 */
	public final static String GET_HOME_HOT_USER = BASE_URL + VERSION + "/home/getHomeBigVs.d";

	/**
	 * 获取首页热门分享列表
	 */
	public final static String GET_HOME_HOT_SHARE = BASE_URL + VERSION + "/share/getHomeHotShareList.d";

	/**
	 * 获取首页关注分享列表
	 */
	public final static String GET_HOME_FOLLOWING_SHARE = BASE_URL + VERSION + "/share/getShareByFriend.d";

	/**
	 * 获取首页关注分享列表
	 */
	public final static String GET_HOME_FOLLOWING_SHARE_V13 = BASE_URL + VERSION + "/share_v2/getShareByFriend.d";

	/**
	 * 获取热门商户列表
	 */
	public final static String GET_HOME_HOT_MERCHANT_LIST = BASE_URL + VERSION + "/homeHot/getMerchantList.d";

	/**
	 * 热门分享列表
	 */
	public final static String GET_HOME_HOT_SHARE_LIST = BASE_URL + VERSION + "/homeHot/getShareList.d";

	/**
	 * 热门聚会列表
	 */
	public final static String GET_HOME_HOT_PARTY_LIST = BASE_URL + VERSION + "/homeHot/getPartyList.d";

	/**
	 * 找回密码
	 */
	public final static String FIND_PWD = BASE_URL + VERSION + "/account/findPassword.d";

	/**
	 * 搜索用户
	 */
	public final static String SEARCH_ACCOUNT = BASE_URL + VERSION + "/user/searchAccount.d";

	/**
	 * 模糊查询--用户
	 */
	public final static String FUZZY_QUERY_USER = BASE_URL + VERSION + "/fuzzyQuery/queryAccountUserByName.d";

	/**
	 * 模糊查询--商家
	 */
	public final static String FUZZY_QUERY_MERCHANT = BASE_URL + VERSION + "/fuzzyQuery/queryAccountMerchantByName.d";

	/**
	 * 模糊查询--商品
	 */
	public final static String FUZZY_QUERY_GOODS = BASE_URL + VERSION + "/fuzzyQuery/queryMerchantItemByName.d";

	/**
	 * 搜素：根据标签和城市查询商家 -- 我要一起吃喝玩乐
	 */
	public final static String QUERY_MERCHANT_BY_ID = BASE_URL + VERSION + "/fuzzyQuery/queryAccountMerchantByType.d";

	/**
	 * 获取个人部分分享
	 */
	public final static String GET_SHARE_BY_ACCOUNT = BASE_URL + VERSION + "/share/getShareByAccount.d";

	/**
	 * 获取个人部分分享
	 */
	public final static String GET_SHARE_BY_ACCOUNT_V13 = BASE_URL + VERSION + "/share_v2/getShareByAccount.d";
	/**
	 * 分享详情:根据id查询推荐
	 */
	public final static String GET_RECOMMEND_BY_ID = BASE_URL + VERSION + "/recommend/getRecommendById.d";

	/**
	 * 查询分享详情
	 */
	public final static String GET_SHARE_BY_ID = BASE_URL + VERSION + "/share/getShareInfo.d";

	/**
	 * 推荐
	 */
	public final static String ADD_RECOMMEND = BASE_URL + VERSION + "/recommend/addRecommend.d";

	/**
	 * 商家详情:根据用户id查询全部分享
	 */
	public final static String GET_ACCOUNT_INFO = BASE_URL + VERSION + "/share/getShareHome.d";
	/**
	 * 商家详情:根据用户id查询全部分享1.3
	 */
	public final static String GET_ACCOUNT_INFO_V13 = BASE_URL + VERSION + "/user/getAccountHome.d";

	/**
	 * 添加分享
	 */
	public final static String ADD_SHARE_BY_ITEMS = BASE_URL + VERSION + "/share/addShareByItems.d";

	/**
	 * 商家详情:根据用户id查询商品详情
	 */
	public final static String GET_MERCHANITEM_BY_ID = BASE_URL + VERSION + "/merchant/getMerchanItem.d";

	/**
	 * 商家详情:根据id查询商家信息
	 */
	public final static String GET_MERCHANIFON_BY_ID = BASE_URL + VERSION + "/merchant/getMerchantInfo.d";

	/**
	 * 商家详情:根据账户查询商家信息
	 */
	public final static String GET_MERCHANIFON_BY_ACCOUNT = BASE_URL + VERSION + "/merchant/getMerchantInfo.d";

	/**
	 * 获取朋友的优惠商品-根据朋友business的id
	 */
	public final static String GET_MERCHANT_BY_FRENDCONSUME_ITEM = BASE_URL + VERSION + "/merchant/getMerchantByFrendConsumeItem.d";

	/**
	 * 获取推荐产生的消费码列表
	 */
	public final static String GET_RECOMMEND_CONSUME_CODE = BASE_URL + VERSION + "/recommend/getRecommendConsumeCode.d";

	/**
	 * 取消还未支付的推荐
	 */
	public final static String CANCEL_RECOMMEND = BASE_URL + VERSION + "/recommend/cancelRecommend.d";

	/**
	 * 申请退款
	 */
	public final static String APPLY_FOR_REPAY = BASE_URL + VERSION + "/recommend/applyForRefund.d";

	/**
	 * 通知服务器已经付款
	 */
	public final static String NOTIFY_SERVER_PAYING = BASE_URL + VERSION + "/recommend/payRecommendIn.d";

	/**
	 * 通知服务器取消付款
	 */
	public final static String NOTIFY_SERVER_CANCEL_PAY = BASE_URL + VERSION + "/recommend/cancelPayRecommendIn.d";

	/**
	 * 通知服务器结算推荐
	 */
	public final static String SETTLE_RECOMMEND = BASE_URL + VERSION + "/recommend/settleRecommend.d";

	/**
	 * 获取聚会种类
	 */
	public final static String GET_PARTY_TYPE = BASE_URL + VERSION + "/party/getPartyType.d";

	/**
	 * 获取聚会列表
	 */
	public final static String GET_PARTY_LIST = BASE_URL + VERSION + "/party/getPartyList.d";

	/**
	 * 聚会筛选
	 */
	public final static String GET_PARTY_LIST_NEW = BASE_URL + VERSION + "/party/getRandomPartyList.d";

	/**
	 * 获取聚会详情
	 */
	public final static String GET_PARTY_DETAIL = BASE_URL + VERSION + "/party/getPartyDatail.d";

	/**
	 * 获取聚会详情(v2)
	 */
	public final static String GET_NEW_PARTY_DETAIL = BASE_URL + VERSION + "/party_v2/getPartyDatail.d";

	/**
	 * 获取我的聚会列表
	 */
	public final static String GET_MY_PARTY_LIST = BASE_URL + VERSION + "/party/getMyPartyList.d";

	/**
	 * 修改用户相册信息
	 */
	public final static String EDIT_USER_ALBUM = BASE_URL + VERSION + "/user/editUserAlbum.d";

	/**
	 * 获取用户相册信息
	 */
	public final static String GET_USER_ALBUM = BASE_URL + VERSION + "/user/getUserAlbum.d";

	/**
	 * 用户提现
	 */
	public final static String WITHDRAW_DEPOSIT = BASE_URL + VERSION + "/user/withdrawDeposit.d";

	/**
	 * 举报需先获取举报类目
	 */
	public final static String GET_REPORT_OPTION = BASE_URL + VERSION + "/report/getReportOption.d";
	/**
	 * 举報接口
	 */
	public final static String WILL_REPORT = BASE_URL + VERSION + "/report/willReport.d";

	/**
	 * 创建一个聊吧
	 */
	public final static String ADD_PARTY = BASE_URL + VERSION + "/party/addParty.d";
	/**
	 * 开设炫耀局
	 */
	public final static String ADD_PRIVACY_PARTY = BASE_URL + VERSION + "/party/addPrivacyParty.d";
	/**
	 * 加入某一个聊吧
	 */
	public final static String JOIN_PARTY = BASE_URL + VERSION + "/party/joinParty.d";
	/**
	 * 加入公开聚会
	 */
	public final static String JOIN_PUBLIC_PARTY = BASE_URL + VERSION + "/party_v2/joinPublicParty.d";
	/**
	 * 加入私有聚会
	 */
	public final static String JOIN_PRIVATE_PARTY = BASE_URL + VERSION + "/party_v2/joinPrivateParty.d";
	/**
	 * 退出某一个聊吧
	 */
	public final static String DEL_JOIN_PARTY_ACCOUNT = BASE_URL + VERSION + "/party/delJoinPartyAccount.d";
	/**
	 * 启动一个聊吧
	 */
	public final static String START_PARTY = BASE_URL + VERSION + "/party/startParty.d";
	/**
	 * 取消一个聊吧
	 */
	public final static String CANCEL_PARTY = BASE_URL + VERSION + "/party/cancelParty.d";
	/**
	 * 确认加入是否同意
	 */
	public final static String AFFIRM_JOIN_PARTY = BASE_URL + VERSION + "/party/affirmJoinParty.d";
	/**
	 * 获取报名的列表
	 */
	public final static String GET_JOIN_PARTY_LIST = BASE_URL + VERSION + "/party/getJoinPartyList.d";
	/**
	 * 获取申请加入的炫耀离开的列表
	 */
	public final static String GET_JOIN_PARTY_LIST_V2 = BASE_URL + VERSION + "/party_v2/getJoinPartyList.d";

	/**
	 * VIP 查询商家列表
	 */
	public final static String VIP_GET_MERCHANT_LIST = BASE_URL + VERSION + "/merchant/getMerchantList.d";

	/**
	 * VIP 查询优惠列表
	 */
	public final static String VIP_GET_MERCHANT_ITEM_LIST = BASE_URL + VERSION + "/merchant/getMerchantItemList.d";

	/**
	 * VIP商家详情
	 */
	public final static String GET_MERCHANT_LOCATION = BASE_URL + VERSION + "/merchant/getMerchantDatail.d";

	/**
	 * 根据accountid获取黑名单
	 */
	public final static String GET_ACCOUNT_BLACKLIST = BASE_URL + VERSION + "/user/getAccountBlackList.d";

	/**
	 * 拉黑
	 */
	public final static String MASKING_TO_ACCOUNT_BLACK = BASE_URL + VERSION + "/user/maskingToAccountBlack.d";

	/**
	 * 取消拉黑
	 */
	public final static String CANCEL_ACCOUNT_BLACK = BASE_URL + VERSION + "/user/cancelAccountBlack.d";
	/**
	 * 炫耀局屏蔽
     */
	public final static String MASKING_TO_PARTY = BASE_URL + VERSION + "/party/maskingToParty.d";
	/**
	 * 问卷调查
     */
	public final static String GET_QUESTIONS = BASE_URL + "/static/questionnaire/app_form.html";
	/**
	 * 查询是否是私有聚会
	 */
	public final static String GET_ISPRIVATEPARTY_BY_ID = BASE_URL + VERSION + "/recommend/checkRecommendForParty.d";
	/**
	 * 分享用户商家列表 查询当前分享商家列表
	 */
	public final static String QUERY_ACCOUNT_MERCHANT = BASE_URL + VERSION + "/share/queryAccountMerchant.d";

	/**
	 * 分享用户商家列表 查询当前分享商品列表
	 */
	public final static String GET_MERCHANT_ITEM_BY_SHARE = BASE_URL + VERSION + "/merchant/getMerchantItemByShare.d";

	/**
	 * 聚会 查询商品列表
	 */
	public final static String GET_MERCHANT_ITEM_BY_PARTY = BASE_URL + VERSION + "/merchant/getMerchantItemByParty.d";


}
