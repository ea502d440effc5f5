/*
 * Delivers an ArrayList of TPCoupon on success, or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPCoupon;
import us.jalrinor.library.utility.TPEnums;

public interface ICouponListTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPCoupon> coupons);
}
