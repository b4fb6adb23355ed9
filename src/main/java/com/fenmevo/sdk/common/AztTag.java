/*
 * Shared tag strings and small int codes. The two final strings hold their own names as values,
 * while the two non-final strings can be reassigned at runtime.
 */
package com.fenmevo.sdk.common;

public  class AztTag {
    public static final String reveiver_login = "reveiver_login";
    public static final String  reveiver_authentication = "reveiver_authentication";

    public static  String aeceiverAction = "ReceiverTag_action";
    public static  String receiverDeviceSeal = "receiverDeviceSeal";

  /**
   * The codes run 1 to 4 in declaration order, so AUTH11 is 3 and AUTH22 is 4.
   */
  public static final int AUTH1 =1;
  public static final int AUTH2 =2;
  public static final int AUTH11 =3;
  public static final int AUTH22 =4;

}
