package com.lanravik.crbt2.models;

/**
 * The CRBT server's answer to every call: whether it succeeded, its data, and on failure an error
 * code and a message.
 */
public class ResponseTo<T> {

    private boolean successful;
    private T data;
    private int errorCode;
    private String message;

    public boolean isSuccessful() {
        return successful;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
