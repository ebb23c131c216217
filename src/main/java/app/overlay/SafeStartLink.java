/*
 * Fills the public fields from the segment that follows the first "safestart/" marker, decoded as
 * Base64 JSON by ViewUtils.
 */
package app.overlay;

import android.content.Context;

import org.json.JSONObject;

// Extracts the parameters carried by a safestart link
public class SafeStartLink {
  public String url;
  public String promotionId;
  public int stepId;
  public String ctaPackage;

  public String getCtaPackage() {
    return ctaPackage;
  }

  public String getPromotionId() {
    return promotionId;
  }

  public int getStepId() {
    return stepId;
  }

  public String getUrl() {
    return url;
  }

  public SafeStartLink(String link) {
    try {
      String[] urlParts = link.split("safestart/");
      // A link without the marker leaves url, promotionId and ctaPackage null and stepId 0.
      if (urlParts.length > 1) {
        JSONObject data = ViewUtils.decodeBase64Json(urlParts[1]);
        if (data != null) {
          url = data.optString("url");
          promotionId = data.optString("promotion_id");
          // A missing step_id gives -1, unlike the 0 left when nothing was parsed.
          stepId = data.optInt("step_id", -1);
          ctaPackage = "";
          Context context = AppContext.getApplicationInstance();
          // ctaPackage stays empty unless the flag is true and a context exists; then a missing
          // key falls back to the app's own package name.
          if(data.optBoolean("ctaInternalPackageEnabled", false) && context != null) {
            ctaPackage = data.optString("ctaInternalPackage", context.getPackageName());
          }
        }
      }
    } catch (Exception exc) {
      // Failures are only logged; fields assigned before the failure keep their values.
      Logger.i("Error: %s", exc.getMessage());
    }
  }
}
