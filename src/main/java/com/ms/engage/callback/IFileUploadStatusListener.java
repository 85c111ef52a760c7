/*
 * A single callback that reports an upload is done, passing a clicked view and a user object.
 */
package com.ms.engage.callback;

public interface IFileUploadStatusListener {
    public void isUploadDone(Object clickedView, Object UserObject);

}
