/*
 * Receives a progress value and an initialization notice from a request.
 */
package com.jalvomex.editor.VsCommunity.Api;

public interface VSCommunityUI
{
    public void OnVideoShowUpdateUI(int progress);
    
    public void OnVideoShowInitUI();
}
