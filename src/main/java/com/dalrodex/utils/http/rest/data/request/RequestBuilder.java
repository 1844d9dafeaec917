/*
 * Provides fluent setters that check GCM registration fields and store them on the request held by
 * APIRequest.Builder. A setter that meets InvalidData hands it to catchError instead of throwing,
 * then returns the builder so calls can still be chained. The advertising id becomes a path id,
 * while the other values become body key-values under fixed keys.
 */
package com.dalrodex.utils.http.rest.data.request;

import com.dalrodex.utils.http.rest.exception.InvalidData;
import com.dalrodex.utils.tools.Validator;

public abstract class RequestBuilder {

   public static class GCMRegisterBuilder extends APIRequest.Builder {

		public final GCMRegisterBuilder setAdvertisingId(CharSequence value) {
			try {
				Validator.validateId(value);
				// The advertising id fills the resource path placeholder rather than a body field,
				// so it ends up inside the request URL.
				setPathIds(value.toString());
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

		public final GCMRegisterBuilder setAndroidId(CharSequence value) {
			try {
				Validator.validateId(value);
				// Unlike the other setters, this one stores the CharSequence itself instead of its
				// toString result.
				mAPIRequest.setKeyValue("android_id", value);
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

		public final GCMRegisterBuilder setIMSI(CharSequence value) {
			try {
				// This setter skips Validator.validateId, so any non-null value is stored under
				// "IMSI" unchecked.
				mAPIRequest.setKeyValue("IMSI", value.toString());
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

        public final GCMRegisterBuilder setClientId(CharSequence value) {
            try {
                Validator.validateId(value);
                mAPIRequest.setKeyValue("client_id", value.toString());
            } catch (InvalidData pE) {
                catchError(pE);
            }
            return this;
        }

		public final GCMRegisterBuilder setGCMId(CharSequence value) {
			try {
				Validator.validateId(value);
				mAPIRequest.setKeyValue("reg_id", value.toString());
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

		public final GCMRegisterBuilder setAppId(CharSequence value) {
			try {
				Validator.validateId(value);
				mAPIRequest.setKeyValue("app_id", value.toString());
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

		public final GCMRegisterBuilder setOSValue(CharSequence value) {
			try {
				Validator.validateId(value);
				mAPIRequest.setKeyValue("os", value.toString());
			} catch (InvalidData pE) {
				catchError(pE);
			}
			return this;
		}

        public final GCMRegisterBuilder setIsTestDevice(boolean value) {
            // The flag is stored as a Boolean object, not a string, and there is no InvalidData
            // handling around it.
            mAPIRequest.setKeyValue("Is-Test-device", Boolean.valueOf(value));
            return this;
        }
	}

    /**
     * Creates a new builder on each call, so separate requests never share one builder instance.
     */
    public static GCMRegisterBuilder getGCMRegisterBuilder() {
        return new GCMRegisterBuilder();
    }
}
