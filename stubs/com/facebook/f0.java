// Stand-in for the Facebook SDK's FacebookCallback: success, cancel or error of a login or share.
package com.facebook;

public interface f0<T> {
    void a(T result);

    void onCancel();

    void b(h0 error);
}
