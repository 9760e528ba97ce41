/*
 * Returns an adapter's page count, here without any side effects.
 */
package com.jalvomex.editor.slideshow.adapter;

public interface ItemCountProvider {
  public int getItemCount ();
}
