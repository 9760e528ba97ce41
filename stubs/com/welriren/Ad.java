/*
 * Stand-in for the BatMobi native SDK's ad (bundled renamed as com.welriren): one native ad's
 * texts, images and package. None is ever delivered here.
 */
package com.welriren;

import java.util.List;

public interface Ad {
    String getName();

    String getDescription();

    String getIcon();

    List<String> getCreatives(String size);

    int getAppType();

    String getPackageName();
}
