/*
 * Holds a discount coupon, built from values or read from a server JSON object: its id, whether it
 * applies once or repeatedly, its percentage off and its length in months. Only the id has a
 * getter.
 */
package us.jalrinor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPCoupon {

	private String id;
	private TPCouponDuration couponDuration;
	private int percentOff;
	private int durationInMonths;

	public TPCoupon(String id, TPCouponDuration duration, int percentOff, int durationInMonths) {
		this.id = id;
		this.couponDuration = duration;
		this.percentOff = percentOff;
		this.durationInMonths = durationInMonths;
	}

	public TPCoupon(JSONObject jsonObject) throws JSONException {
		this.id = TPUtility.checkJSONObjectForNull(jsonObject, "id") ? "" : jsonObject.getString("id");
		// A missing or unrecognised duration becomes ONCE through fromValue, and a missing
		// percent_off or duration_in_months becomes -1.
		this.couponDuration = TPCouponDuration.fromValue(TPUtility.checkJSONObjectForNull(jsonObject, "duration") ? ""
				: jsonObject.getString("duration"));
		this.percentOff = TPUtility.checkJSONObjectForNull(jsonObject, "percent_off") ? -1 : jsonObject
				.getInt("percent_off");
		this.durationInMonths = TPUtility.checkJSONObjectForNull(jsonObject, "duration_in_months") ? -1 : jsonObject
				.getInt("duration_in_months");
	}

	public String getId() {
		return id;
	}

	enum TPCouponDuration {
		REPEATING("repeating"), ONCE("once");

		private String value;

		private TPCouponDuration(String s) {
			value = s.toLowerCase();
		}

		public String getValue() {
			return value;
		}

		/**
		 * Matches case-insensitively against the lowercase values, so "Repeating" yields
		 * REPEATING. Any other text, including an empty string, yields ONCE, and a null value
		 * throws NullPointerException at toLowerCase.
		 */
		public static TPCouponDuration fromValue(String value) {
			for (TPCouponDuration duration : TPCouponDuration.values()) {
				if (duration.getValue().equalsIgnoreCase(value.toLowerCase())) {
					return duration;
				}
			}

			return ONCE;
		}
	}
}
