/*
 * Declares one callback that hands a finished result back as an untyped Object.
 */
package com.example.gallery.utility;

public interface ICallBack {
    void onComplete(Object object);
}
