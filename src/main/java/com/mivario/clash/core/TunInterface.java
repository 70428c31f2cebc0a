/*
 * Callbacks that resolve a string from protocol, addresses and uid, and protect a descriptor;
 * @Keep-retained.
 */
package com.mivario.clash.core;

import androidx.annotation.Keep;

@Keep
public interface TunInterface {
    String resolverProcess(int protocol, String source, String target, int uid);
    void protect(int fd);
}
