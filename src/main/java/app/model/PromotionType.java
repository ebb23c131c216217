/*
 * Promotion types, each with the cls wire string that Promotion.parseType maps from and
 * Promotion.toJson writes back through getWireName.
 */
package app.model;

public enum PromotionType {
  PROMOTION("PROMOTION_BUILDER"),
  WALKTHROUGH("WALKTHROUGH"),
  SWT("SWT"),
  SPLIT("SWT_SPLIT"),
  PENDING("SWT_PENDING"),
  SURVEY("SURVEY"),
  LAUNCHER("LAUNCHER"),
  NATIVE_SURVEY("NATIVE_SURVEY"),
  WAIT_FOR("WAIT_FOR"),
  DATA("WM_DATA"),
  CONNECTED("SWT_CONNECTED"),
  SWT_ACTION("SWT_ACTION"),
  NATIVE_RATE_US("NATIVE_RATE_US");

  public final String wireName;

  PromotionType(String wireName) {
    this.wireName = wireName;
  }

  /**
   * SURVEY and NATIVE_SURVEY share one label, and the types with no case here, such as SPLIT or
   * DATA, get an empty string.
   */
  public String getDisplayName() {
    switch (wireName) {
      case Promotion.PROMOTION_BUILDER:
        return "ShoutOut";
      case Promotion.WALKTHROUGH:
        return "Walk-Thru";
      case Promotion.SWT:
        return "Smart Walk-Thru";
      case Promotion.SURVEY:
      case Promotion.NATIVE_SURVEY:
        return "Survey";
      case Promotion.LAUNCHER:
        return "Launcher";
      case Promotion.NATIVE_RATE_US:
        return "NATIVE_RATE_US";
    }
    return "";
  }

  public String getWireName() {
    return wireName;
  }
}
