/*
 * Callback with a single method that receives a result as an untyped Object.
 */
package com.dalsara.box.core.callback;

public interface Callback {
    public void run(Object data);
}
