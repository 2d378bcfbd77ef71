/*
 * A plain holder with public mutable fields; T fixes the payload's type for each use.
 */
package com.baijiayun.network.model;

/**
 * The server's reply wrapper: a status code (0 for success), a message and the payload.
 */
public class LPShortResult<T> {
    public int code;
    public String msg;
    public T data;
}
