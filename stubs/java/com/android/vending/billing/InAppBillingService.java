// Stand-in for the Google Play Store's in-app billing service, which the Play Billing library
// (com.android.billingclient:billing) binds to on a device: the store side that the library cannot
// reach here. It answers the library's calls over the service's binder interface from a product
// catalogue (a JSON array of products as the store describes them) and the purchases placed in it.
// Nothing is purchased until a test's own call places a purchase (placePurchase).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    // The service's calls (transaction codes of its interface).
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int CONSUME_PURCHASE_EXTRA_PARAMS = 12;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS = 902;
    // Play Billing response codes.
    private static final int OK = 0;
    private static final int ITEM_NOT_OWNED = 8;

    private final JSONArray catalogue;
    // Purchases by token, in the order they were placed.
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    public InAppBillingService(Path catalogue) throws IOException, JSONException {
        this.catalogue = new JSONArray(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
    }

    /**
     * Places a purchase of a product of the catalogue for the app, not yet acknowledged; returns
     * its purchase token.
     */
    public synchronized String placePurchase(String packageName, String productId) throws JSONException {
        String token = UUID.randomUUID().toString();
        purchases.put(token, new JSONObject()
                .put("orderId", "GPA.0000-" + (purchases.size() + 1))
                .put("packageName", packageName)
                .put("productId", productId)
                .put("type", product(productId).getString("type"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .put("quantity", 1)
                .put("acknowledged", false));
        return token;
    }

    private JSONObject product(String productId) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("productId").equals(productId)) return catalogue.getJSONObject(i);
        }
        throw new IllegalArgumentException("No product " + productId + " in the catalogue");
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != IS_BILLING_SUPPORTED && code != IS_BILLING_SUPPORTED_EXTRA_PARAMS && code != GET_PURCHASES_EXTRA_PARAMS
                && code != CONSUME_PURCHASE_EXTRA_PARAMS && code != GET_SKU_DETAILS_EXTRA_PARAMS && code != ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        // The API version is read and dropped, so every version is served alike.
        data.readInt(); // API version
        String packageName = data.readString();
        String argument = data.readString(); // product type or purchase token
        reply.writeNoException();
        try {
            switch (code) {
                // Billing is reported as supported for any API version and product type, whereas
                // the Play Store can answer that billing is unavailable.
                case IS_BILLING_SUPPORTED:
                case IS_BILLING_SUPPORTED_EXTRA_PARAMS:
                    reply.writeInt(OK);
                    return true;
                case GET_SKU_DETAILS_EXTRA_PARAMS:
                    writeBundle(reply, details(argument, readBundle(data).getStringArrayList("ITEM_ID_LIST")));
                    return true;
                case GET_PURCHASES_EXTRA_PARAMS:
                    writeBundle(reply, purchases(packageName, argument));
                    return true;
                case ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS:
                    JSONObject purchase = purchases.get(argument);
                    if (purchase != null) purchase.put("acknowledged", true);
                    writeBundle(reply, purchase != null ? response(OK, null) : notOwned(argument));
                    return true;
                default: // CONSUME_PURCHASE_EXTRA_PARAMS
                    // The package name is not checked here or on acknowledge, so a token placed
                    // for one app is consumed or acknowledged for any caller; the store ties
                    // purchases to the app that made them.
                    writeBundle(reply, purchases.remove(argument) != null ? response(OK, null) : notOwned(argument));
                    return true;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle details(String type, ArrayList<String> productIds) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.getJSONObject(i);
            if (product.getString("type").equals(type) && productIds.contains(product.getString("productId"))) {
                details.add(product.toString());
            }
        }
        Bundle bundle = response(OK, null);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle purchases(String packageName, String type) throws JSONException {
        ArrayList<String> products = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("packageName").equals(packageName) && purchase.getString("type").equals(type)) {
                products.add(purchase.getString("productId"));
                data.add(purchase.toString());
                // Each signature is an empty string, where the store gives a signature of the
                // purchase data made with the app's key.
                signatures.add("");
            }
        }
        Bundle bundle = response(OK, null);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", products);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle notOwned(String token) {
        return response(ITEM_NOT_OWNED, "No purchase with the token " + token);
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        if (message != null) bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private static Bundle readBundle(Parcel parcel) {
        return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : new Bundle();
    }

    private static void writeBundle(Parcel parcel, Bundle bundle) {
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
    }
}
