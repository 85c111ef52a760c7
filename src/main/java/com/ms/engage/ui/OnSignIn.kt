/*
 * Single-method callback taking a username and password; implementers decide what sign-in does.
 */
package com.ms.engage.ui

open interface OnSignIn {
    fun signIn(username: String, password: String)
}
