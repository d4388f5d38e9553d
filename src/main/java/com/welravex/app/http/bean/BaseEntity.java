package com.welravex.app.http.bean;

/**
 * The server's answer wrapper: the payload sits under "data".
 */
public class BaseEntity<T> {

    private T data;

    public T getData() {
        return data;
    }
}
