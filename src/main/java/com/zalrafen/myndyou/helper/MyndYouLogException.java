/*
 * Checked exception that passes only a message string to its Exception superclass.
 */
package com.zalrafen.myndyou.helper;

public class MyndYouLogException extends Exception{
    public MyndYouLogException(final String message) {
        super(message);
    }
}
