/*
 * Success callback: receives the account id after sign in, or an empty string after sign out or
 * revoke.
 */
package org.cocos2dx.cpp;

public interface ISuccessLoginEvent {
    void event(String id);
}
