/*
 * Turns a successful command result for version "2.0" into a UserDataResponse. It reads userId and
 * marketplace from the result's data map and takes the context from b(). It builds a FAILED or
 * SUCCESSFUL response carrying the value of the context's c() as request id, and passes it to
 * d().a. The boolean return tells the caller which of the two branches ran.
 */
package com.amazon.device.iap.internal.b.e;

import android.os.RemoteException;

import com.amazon.android.framework.exception.KiwiException;
import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

/**
 * Handles the user data result for command version 2.0.
 */
public final class c_2 extends b_2 {

    private static final String b = c_2.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param requestContext the request context
     *            for the user data request.
     */
    public c_2(final e_2 requestContext) {

        // Passes "2.0" to b_2 along with the context, whereas d_2 passes "1.0", so this string is
        // what sets the two handlers apart.
        super(requestContext, "2.0");
    }

    @Override
    public boolean a(SuccessResult result) throws RemoteException, KiwiException {
        com.amazon.device.iap.internal.util.e_2.a(b, "onResult: result = " + result);

        Map data = result.getData();
        com.amazon.device.iap.internal.util.e_2.a(b, "data: " + data);

        // Both casts expect String values: a value of another type throws ClassCastException, and
        // an absent key yields null.
        String userId = (String) data.get("userId");
        String marketplace = (String) data.get("marketplace");

        e_2 requestContext = b();
        // If util d_2.a is true for either value, a FAILED response holding only the request id is
        // delivered and false is returned. No user data and no "userId" entry go out in that case.
        if (com.amazon.device.iap.internal.util.d_2.a(userId) || com.amazon.device.iap.internal.util.d_2.a(marketplace)) {
            UserDataResponse response = new UserDataResponseBuilder()
                    .setRequestId(requestContext.c())
                    .setRequestStatus(UserDataResponse.RequestStatus.FAILED)
                    .build();
            requestContext.d().a(response);
            return false;
        } else {
            UserData userData = new UserDataBuilder()
                    .setUserId(userId)
                    .setMarketplace(marketplace)
                    .build();
            UserDataResponse response = new UserDataResponseBuilder()
                    .setRequestId(requestContext.c())
                    .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL)
                    .setUserData(userData)
                    .build();
            // The user id is handed to d().a under the key "userId" before the response itself is
            // delivered.
            requestContext.d().a("userId", userData.getUserId());
            requestContext.d().a(response);
            return true;
        }
    }
}
