/*
 * Turns a successful command result for version "1.0" into a UserDataResponse. Only userId is read
 * from the result's data map, and the marketplace is taken from the static field b_2.a rather than
 * from the result. The response is FAILED or SUCCESSFUL, carries the value of the context's c() as
 * request id, and is passed to d().a. The return value reports which branch ran.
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
 * Handles the user data result for command version 1.0, which carries no marketplace;
 * the default marketplace is used instead.
 */
public final class d_2 extends b_2 {

    private static final String b = d_2.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param requestContext the request context
     *            for the user data request.
     */
    public d_2(final e_2 requestContext) {

        // Passes "1.0" to b_2 along with the context; c_2 passes "2.0" for the other result
        // format.
        super(requestContext, "1.0");
    }

    @Override
    public boolean a(SuccessResult result) throws RemoteException, KiwiException {
        com.amazon.device.iap.internal.util.e_2.a(b, "onSuccessInternal: result = " + result);

        Map data = result.getData();
        com.amazon.device.iap.internal.util.e_2.a(b, "data: " + data);

        // Expects a String value, so another type throws ClassCastException and an absent key
        // yields null; no marketplace key is read at all.
        String userId = (String) data.get("userId");

        e_2 requestContext = b();
        // Only the user id decides failure here. When util d_2.a is true for it, a FAILED response
        // with just the request id is delivered and false is returned.
        if (com.amazon.device.iap.internal.util.d_2.a(userId)) {
            UserDataResponse response = new UserDataResponseBuilder()
                    .setRequestId(requestContext.c())
                    .setRequestStatus(UserDataResponse.RequestStatus.FAILED)
                    .build();
            requestContext.d().a(response);
            return false;
        } else {
            UserData userData = new UserDataBuilder()
                    .setUserId(userId)
                    .setMarketplace(b_2.a)
                    .build();
            UserDataResponse response = new UserDataResponseBuilder()
                    .setRequestId(requestContext.c())
                    .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL)
                    .setUserData(userData)
                    .build();
            // The "userId" entry goes to d().a before the SUCCESSFUL response.
            requestContext.d().a("userId", userData.getUserId());
            requestContext.d().a(response);
            return true;
        }
    }
}
