// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.utils.exception;

import org.slf4j.helpers.MessageFormatter;

/**
 * Unchecked business error whose message is shown to the user.
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    /**
     * Fills the {} placeholders of msg with args in order and throws.
     */
    public static void throwException(String msg, Object... args) {
        throw new BaseException(MessageFormatter.arrayFormat(msg, args).getMessage());
    }
}
