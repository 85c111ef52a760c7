/*
 * Sign-in callbacks: an MFA flag with its URL, a domain with an auth object, and progress dialog
 * show and hide by id.
 */
package com.ms.engage.callback;

public interface IGotOKTAResponse {
    public void mfaParsing(boolean mfa,String mfaurl);
    public void gotOKTAResponse(String domain,String auth_object);
    public void presentProgressDialog(int id);
    public void hideProgressDialog(int id);
}
