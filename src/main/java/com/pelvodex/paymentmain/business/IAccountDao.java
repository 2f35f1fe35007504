package com.pelvodex.paymentmain.business;

import android.content.Context;

import com.pelvodex.paymentmain.business.bean.GameGiftBean;
import com.pelvodex.paymentmain.business.bean.GameGiftDetailBean;
import com.pelvodex.paymentmain.business.bean.GameHotActivity;
import com.pelvodex.paymentmain.business.bean.UserInfoBean;

import java.util.List;

public interface IAccountDao {
	/**
	 * 登陆
	 *
	 * @param userName
	 * @param passWord
	 */
	public void login(String userName, String passWord, ResponseCallBack callBack);

	/**
	 * 验证登陆
	 */
	public void validLogin(String uid, String sid, ResponseCallBack callBack);
	/**
	 * 注册
	 *
	 * @param userName
	 * @param passWord
	 */
	public void regist(String userName, String passWord, String channelAid, ResponseCallBack callBack);

	/**
	 * 获取币值
	 *
	 *
	 */
	public void getMayiCoint(String userId, ResponseCallBack callBack);

	/**
	 * 充值币值
	 *
	 *
	 */
	public void addMayiCoint(String userId, String cardType, String cardMember, ResponseCallBack callBack);
	/**
	 * 款付费币值
	 *
	 *
	 */
	public void payMayiCoint(String uid, String orderid, String price, String gameid, String serverid, String roleid,String extra, ResponseCallBack callBack);
	/**
	 * 更新信息
	 *
	 */
	public void updateStatistics(Context context, ResponseCallBack callBack);

	/**
	 *获取关于我们界面信息
	 */
	public void getInfoAboutUs(ResponseCallBack callBack);

	/**
	 *判断是否屏蔽某些信息
	 */
	public void isHide(ResponseCallBack callBack);

	/**
	 * 修改密码
	 *
	 * @param userName
	 * @param oldPass
	 * @param newPass
	 */

	public void updatePassword(String userName, String oldPass, String newPass, ResponseCallBack callBack);

	/**
	 * 获取充值记录
	 */
	public List<Object> getChargeRecord(String userId, String token, String endTime, String page, ResponseCallBack callBack);

	/**
	 * 获取交易记录
	 */

	public void getPayRecord(String userId, String token, String type, String page, ResponseCallBack callBack);

	/**
	 * 获取F&A问题
	 */

	public void getFAQuestions(ResponseCallBack callBack);

	/**
	 * 退出登录
	 *
	 * @param userName 用户名
	 */

	public void loginOut(String userName, ResponseCallBack callBack);

	/**
	 * 卡充值
	 *
	 * @param cardtype
	 * @param cardMember
	 */
	public void mayiCardCharge(String cardtype, String cardMember, ResponseCallBack callBack);

	/**
	 * 提交游戏中问题
	 */
	public void sendFQSToServer(String problem_type, String gid, int Flag, String content, ResponseCallBack callBack);

	/**
	 * 获取游戏集合
	 *
	 * @param userId
	 */

	public void getFineGame(String userId, String page, String pageSize, ResponseCallBack callBack);

	public void getGameGiftsData(int page, int pageSize, String gameId, TypedResponseCallBack<List<GameGiftBean>> callBack);

	public void getGameGiftDetailsData(String giftId, TypedResponseCallBack<GameGiftDetailBean> callBack);

	public void reportGetGameGift(String uid, String giftId, String gid, TypedResponseCallBack<String> callBack);

	public void getGameHotActivities(int p, int pageSize, String gameId, TypedResponseCallBack<List<GameHotActivity>> callBack);

	public void getStartservice(String cid, TypedResponseCallBack<List<String>> callBack);
	//上传用户信息
	public void sendInfoToServer(String orderNo, String channelUc, String promotion, ResponseCallBack callBack);

	void checkUserName(String userName, ResponseCallBack callBack) ;
    public void getUserCenterUrl(ResponseCallBack callBack) ;

    void getUserInfo(String uid, final TypedResponseCallBack<UserInfoBean> callBack);
    void autoRegist(ResponseCallBack callBack);
    void setPhoneNumber(String uid, String phonenumber, String validCode, ResponseCallBack callBack);
    //发送验证码 用户中心
    void sendVerifyCode(String phone,String sendType, final TypedResponseCallBack<String> callBack);
    //验证验证码 用户中心
    void checkVerifyCode(String phone,String verifyCode,final TypedResponseCallBack<String> callBack);
    //请求 验证码  用户中心
    void requestValidCode(String phone,String validCodeType, ResponseCallBack callBack);
    //绑定手机号码
    void bindPhoneWithValidCode(String phone,String phoneValidCode,String token, ResponseCallBack callBack);
    //与用户中心解绑
    void releasePhoneWithValidCode(String phone,String phoneValidCode,String token, ResponseCallBack callBack);
    //补充资料
    void completeInfo(String uid,String name,String identity,String phone,String email, ResponseCallBack callBack);
}
