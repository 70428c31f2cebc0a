package com.mivario.clash.core;

import c.a_2;

@a_2
public interface InvokeInterface {
    /**
     * Callback that receives one string result.
     */
    void onResult(String result);
}
