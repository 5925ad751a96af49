/*
 * Holds billing state in static fields and prepares one premium-SMS charge per requestPayment
 * call. The call creates an SmsSender, reads the charging mode, then fills payloadCode,
 * serviceNumber and the counters that startSending resets; nothing here sends the message itself.
 */
package unnamed;

import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class SmsBilling {
	private static SmsBilling instance = null;

	public static int sendMode = 1;

	public static int sentCount = 0; /* 实际发送的计费短信数量 */
	public static int confirmedCount = 0; /* 成功计费的短信数量 */
	public static int totalCount = 0; /* 需要发送的计费短信数量 */
	public static int retryCount = 0;
	public static String payloadCode = null; /* 发送的支付短信代码 */
	public static String serviceNumber = "10660000000";
	public static String replyText = "";
	public static int lastStatus = -1;
	public static int payMode = 0; /* 计费模式：0 或 1 */

	static {
		new Random();
	}

	private SmsBilling() {
		instance = this;
	}

	public static SmsBilling getInstance() {
		if (instance == null) {
			return new SmsBilling();
		}
		return instance;
	}

	/**
	 * Sets how many messages must be sent and zeroes the sent and confirmed counters; a count of
	 * zero or less throws.
	 */
	private static void startSending(int totalSms) {
		if (totalSms <= 0) {
			throw new NumberFormatException("发送的短信数量必须大于或等于 1");
		}
		totalCount = totalSms;
		confirmedCount = 0;
		sentCount = 0;
	}

	public final boolean requestPayment(MIDlet midlet, int price) {
		String content = null;
		String number = null;
		SmsSender sender = null;
		// 初始化发送短信类
		try {
			sender = new SmsSender(midlet);
		} catch (Exception e) {
			return false;
		}
		
		/* 获取计费模式失败时按模式 1 处理 */
		payMode = 1;
		// payMode is preset to 1 so that a failed mode lookup still takes the mode 1 path.
		try {
			/** 获取计费模式 */
			payMode = SmsSender.getMode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (payMode == 1) {
			try {
				// typez counts from 1, so it is shifted down by one to index the code tables.
				String[] sendInfo = sender.fetchCodes(
						PromoData.chargeCodes[MenuCanvas.typez - 1], 152);

				content = sendInfo[0];
				number = sendInfo[1];

				/** 只需发送 1 条计费短信 */
				startSending(1);
				payloadCode = content;
				serviceNumber = number;
			} catch (Exception e2) {
				e2.printStackTrace();
				return false;
			}
		} else if (payMode == 0) {
			// Mode 0 needs price / 2 messages, so price 4 gives 2, while price 1 gives 0 and the
			// exception from startSending propagates out of this method, as this branch has no
			// try.
			String[] sendInfo = SmsSender.fetchSmsCodes(2);
			startSending(price / 2);
			sendMode = 1;
			payloadCode = sendInfo[0] + " " + 152 + " " + "006" + " "
					+ "Z600" + " " + SmsSender.getChannelId() + " "
					+ SmsSender.getAppId() + " " + SmsSender.getOperatorId() + " "
					+ SmsSender.getDeviceId() + " " + SmsSender.getVendorId() + " "
					+ PromoData.promoCodes[MenuCanvas.typez - 1] + " "
					+ PromoData.promoItemCodes[MenuCanvas.typez - 1] + " "
					+ "Z600";
			serviceNumber = sendInfo[1];
		} else {
			new Exception("计费模式既不是短代模式也不是DO模式！").printStackTrace();
			return false;
		}
		
		// True only when both the SMS content and the destination number are set for the sender.
		if (payloadCode == null || serviceNumber == null) {
			return false;
		} else {
			return true;
		}
	}

}
