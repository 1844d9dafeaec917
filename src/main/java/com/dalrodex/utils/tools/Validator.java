package com.dalrodex.utils.tools;

import android.text.TextUtils;

import com.dalrodex.utils.http.rest.exception.InvalidData;

public final class Validator {

    private Validator() {
    }

    /**
     * An id is valid when it holds at least one character.
     */
    public static void validateId(CharSequence id) throws InvalidData {
        if (TextUtils.isEmpty(id)) {
            throw new InvalidData("empty id");
        }
    }
}
