/*
 * Stand-in for the app store's billing service: every purchase is cancelled (unpaid), unless a
 * test has set a purchase for that product; such a purchase is used up by the next buy and gives
 * an unsigned receipt that the backend stand-in checks.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AppStore {
    private static final Set<String> paid = new HashSet<>();

    /** For tests only: the next purchase of this product goes through. */
    public static synchronized void setPurchaseForTest(String sku) {
        paid.add(sku);
    }

    /** The receipt of a completed purchase, or null when the user did not pay. */
    public static synchronized String purchase(String sku, String payload) {
        if (!paid.remove(sku)) {
            return null;
        }
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("orderId", "GPA." + UUID.randomUUID());
            receipt.put("productId", sku);
            receipt.put("purchaseTime", System.currentTimeMillis());
            receipt.put("developerPayload", payload);
            return receipt.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
