/*
 * Abstract support-library Fragment whose subclasses must implement setRefreshing2(boolean).
 */
package com.jalvomex.editor.slideshow.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
  public abstract void setRefreshing2(boolean paramBoolean);
}
