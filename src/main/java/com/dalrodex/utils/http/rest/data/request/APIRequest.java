/*
 * Collects request data through the Builder: setPathIds fills the path ids, setKeyValue fills the
 * body, and catchError records InvalidData that makes APIClient drop the request. Body entries
 * keep insertion order.
 */
package com.dalrodex.utils.http.rest.data.request;

import com.dalrodex.utils.L;
import com.dalrodex.utils.http.rest.exception.InvalidData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one API request: the ids that fill the request type's path, the key/values of its
 * body, and the invalid values met while it was built.
 */
public class APIRequest {

    private Object[] mPathIds;
    private Map<String, Object> mKeyValues = new LinkedHashMap<String, Object>();
    private List<InvalidData> mErrors = new ArrayList<InvalidData>();

    public void setKeyValue(String key, CharSequence value) throws InvalidData {
        // A null text is refused with InvalidData so callers can pass it to catchError; any other
        // text is stored as its String.
        if (value == null) {
            throw new InvalidData(key + " is null");
        }
        mKeyValues.put(key, value.toString());
    }

    /**
     * Booleans are stored as given, without a null check.
     */
    public void setKeyValue(String key, Boolean value) {
        mKeyValues.put(key, value);
    }

    public Object[] getPathIds() {
        return mPathIds;
    }

    public Map<String, Object> getKeyValues() {
        return mKeyValues;
    }

    public List<InvalidData> getErrors() {
        return mErrors;
    }

    public static class Builder {

        /**
         * build returns this same instance each time, so later Builder calls still change a
         * request already built.
         */
        protected APIRequest mAPIRequest = new APIRequest();

        public Builder setPathIds(String... pathIds) {
            mAPIRequest.mPathIds = pathIds;
            return this;
        }

        public Builder catchError(InvalidData error) {
            L.e(error, "API: invalid request data");
            mAPIRequest.mErrors.add(error);
            return this;
        }

        public APIRequest build() {
            return mAPIRequest;
        }
    }
}
