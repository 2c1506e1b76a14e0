/*
 * Callback run when a sign in, sign out or revoke fails.
 */
package org.cocos2dx.cpp;

public interface IFailLoginEvent {
    void event();
}
