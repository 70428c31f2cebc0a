/*
 * Single-method callback that receives a string result; @Keep protects it from code shrinking.
 */
package com.mivario.clash.core;

import androidx.annotation.Keep;

@Keep
public interface InvokeInterface {
    void onResult(String result);
}
