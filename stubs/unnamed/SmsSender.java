// Stand-in for the operator's SMS billing service, which is not available here.
// It never sends anything and always answers "unpaid": no code path sets status 1 (sent).
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SmsSender implements Runnable {
  /** 0 sending, 1 sent, 2 failed, 3 cancelled. Never becomes 1 here. */
  public int status = 2;
  public Thread worker;

  /** The billing service cannot be reached, so it cannot be set up. */
  public SmsSender(MIDlet midlet) throws Exception {
    throw new Exception("SMS billing service not available");
  }

  public SmsSender(String number, String payload) {
  }

  /** No billing mode (neither 0 nor 1). */
  public static int getMode() {
    return -1;
  }

  /** No content, no number. */
  public String[] fetchCodes(String chargeCode, int id) {
    return new String[2];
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
