/*
 * Carries wallet account and trade data between screens: account identity, recharge details,
 * prices and fees, trade and order identifiers, a payment URL, a bill number and amount, and
 * success or failure text. It holds no logic; every field is set and read through its own getter
 * and setter. It extends Entity and is marked Serializable, so instances can be written out as a
 * whole.
 */
package calnelia.com.wallet.bean;

import calnelia.com.yidian.bean.Entity;

import java.io.Serializable;

/**
 * Every field declared in this class is a String or a double, so none of them stops the default
 * Java serialization of this class's own state.
 */
public class WalletInfo extends Entity implements Serializable {

	private String accountName;           //账号主账号
	private String accountMobile;         //账号主手机号
	private String identityCard;          //证件号
	private String redeemCode;            //钱包充值兑换码
	private String rechargeTime;          //钱包充值时间
	/**
	 * The three price fields are doubles and default to 0.0 until set, so a value of 0.0 can mean
	 * either "not set" or "zero".
	 */
	private double accountPrice;          //总金额
	private double tradePrice;            //充值金额
	private double counterFee;            //手续费
	/**
	 * Stored as text, like rechargeTime, so no date parsing or format check happens in this class.
	 */
	private String tradeTime;
	private String paymentMode;
	private String consumeOrderId;

	private String tradeId;
	private String paymentURL;           //跳转


	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	/**
	 * Declared here, between accessors, but it is still a normal instance field; it holds failure
	 * text, while success holds the success text.
	 */
	private String retMsg;    //返回失败信息
	private String success;  //返回成功信息

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountMobile() {
		return accountMobile;
	}

	public void setAccountMobile(String accountMobile) {
		this.accountMobile = accountMobile;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getRedeemCode() {
		return redeemCode;
	}

	public void setRedeemCode(String redeemCode) {
		this.redeemCode = redeemCode;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	public double getAccountPrice() {
		return accountPrice;
	}

	public void setAccountPrice(double accountPrice) {
		this.accountPrice = accountPrice;
	}

	public double getTradePrice() {
		return tradePrice;
	}

	public void setTradePrice(double tradePrice) {
		this.tradePrice = tradePrice;
	}

	public double getCounterFee() {
		return counterFee;
	}

	public void setCounterFee(double counterFee) {
		this.counterFee = counterFee;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getConsumeOrderId() {
		return consumeOrderId;
	}

	public void setConsumeOrderId(String consumeOrderId) {
		this.consumeOrderId = consumeOrderId;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getPaymentURL() {
		return paymentURL;
	}

	public void setPaymentURL(String paymentURL) {
		this.paymentURL = paymentURL;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String billNo;
	/**
	 * Unlike accountPrice and tradePrice, this amount is kept as a String, so callers have to
	 * parse it before doing any arithmetic.
	 */
	private String amount;


}
