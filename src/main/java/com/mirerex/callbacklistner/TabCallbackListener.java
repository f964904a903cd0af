/*
 * Single callback that passes on a tab position to update.
 */
package com.mirerex.callbacklistner;

public interface TabCallbackListener {
    void updateTab(int position);
}
