package com.qualetra.app.network.data;

/** Envelope of every API answer: {"resultCd": ..., "data": ...}. */
public class ApiResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
