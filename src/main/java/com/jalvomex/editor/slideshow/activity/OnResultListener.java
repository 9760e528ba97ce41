/*
 * Callback interface with one method that receives two string values.
 */
package com.jalvomex.editor.slideshow.activity;

public abstract interface OnResultListener
{
  public abstract void onResult(String paramString1, String paramString2);
}
