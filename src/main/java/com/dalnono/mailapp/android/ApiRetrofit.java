/*
 * Declares an interface in this package that has no members.
 */
package com.dalnono.mailapp.android;

public interface ApiRetrofit {
}
