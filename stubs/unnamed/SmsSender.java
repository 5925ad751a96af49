// Stand-in for the operator's SMS billing service, which is not available here.
// It offers the single-message mode so the purchase prompt shows, but it never sends anything and
// always answers "unpaid": every send fails and no code path sets status 1 (sent).
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SmsSender implements Runnable {
  /** 0 sending, 1 sent, 2 failed, 3 cancelled. Never becomes 1 here. */
  public int status = 2;
  public Thread worker;

  public SmsSender(MIDlet midlet) throws Exception {
  }

  public SmsSender(String number, String payload) {
  }

  /** Mode 1: one message per purchase. */
  public static int getMode() {
    return 1;
  }

  /** The message is the charge code itself; there is no service number to send it to. */
  public String[] fetchCodes(String chargeCode, int id) {
    return new String[]{chargeCode, ""};
  }

  /** No content, no number. */
  public static String[] fetchSmsCodes(int kind) {
    return new String[2];
  }

  public static String getChannelId() {
    return "";
  }

  public static String getAppId() {
    return "";
  }

  public static String getOperatorId() {
    return "";
  }

  public static String getDeviceId() {
    return "";
  }

  public static String getVendorId() {
    return "";
  }

  /** Sends nothing: the send fails at once. */
  public void run() {
    status = 2;
  }
}
