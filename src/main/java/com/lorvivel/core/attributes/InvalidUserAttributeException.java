package com.lorvivel.core.attributes;

public class InvalidUserAttributeException extends Exception {
    public InvalidUserAttributeException(String message) {
        super(message);
    }
}
