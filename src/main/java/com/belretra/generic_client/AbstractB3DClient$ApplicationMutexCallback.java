/*
 * Single-method callback; implementers supply onApplicationMutex, which takes no arguments.
 */
package com.belretra.generic_client;

public interface AbstractB3DClient$ApplicationMutexCallback
  {
    void onApplicationMutex();
  }
