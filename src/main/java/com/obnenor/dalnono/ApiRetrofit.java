/*
 * Declares an empty interface with no methods for other code to implement or reference.
 */
package com.obnenor.dalnono;

public interface ApiRetrofit {

}
