/*
 * Describes one storage card by its number, total and free size and path, with a one-line toString
 * for logging.
 */
package com.jalvomex.editor.slideshow.bean;

public class SDCardInfoBean {

    /**
     * Selector values: cards 1 and 2, and 3 for the AUTO choice; nothing in this class checks
     * sdCardNum against them.
     */
    public static final int SD_CARD_1 = 1;
    public static final int SD_CARD_2 = 2;
    public static final int SD_CARD_AUTO = 3;

    public int sdCardNum;

    public long totalSize;
    public long freeSize;

    public String sdCardPath;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDCardInfoBean ");
        sb.append("sdCardNum:");
        sb.append(sdCardNum);
        sb.append(" totalSize:");
        sb.append(totalSize);
        sb.append(" freeSize:");
        sb.append(freeSize);
        sb.append(" sdCardPath");
        sb.append(sdCardPath);
        return sb.toString();
    }

}
