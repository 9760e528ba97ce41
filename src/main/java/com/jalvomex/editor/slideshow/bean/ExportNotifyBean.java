/*
 * Public-field holder for an export notification's texts and integer progress.
 */
package com.jalvomex.editor.slideshow.bean;

public class ExportNotifyBean {

    public String title;
    public String tip;
    public String clsName;
    public String exportInfo;
    public String speedStr;

    public int progress;

}
