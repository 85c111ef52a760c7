/*
 * Receives the previous count after a project list has been delivered.
 */
package com.ms.engage.callback;

public interface IGotProjectsList {
    public void gotProjectList(int previousCount);
}
