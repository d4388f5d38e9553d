package com.welravex.app.http.bean;

/**
 * The server's reply envelope: a status code, a message and the data.
 */
public class BaseEntity<T> {

    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
