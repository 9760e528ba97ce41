package org.xvideo.videoeditor.database;

/**
 * Where the app's servers are. Every server URL is built from one base URL: the system property
 * {@value #BASE_URL_PROPERTY} when set, else {@link #DEFAULT_BASE_URL} (this machine), or what
 * {@link #setBaseUrl(String)} sets. The zone API (material lists, downloads, reports), the material
 * API, the ads API, the community and the file hosts are paths under it.
 */
public class ConfigServer {
    public static final String BASE_URL_PROPERTY = "videoeditor.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8088";

    private static String baseUrl = stripSlash(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));

    /** The base URL as it stands. */
    public static String SERVER_URL = baseUrl;
    /** True for the release servers; false puts every URL under the test path. */
    public static boolean isConnRelUrl = true;
    /** Access token the API requests carry once the app has one. */
    public static String token;

    /** Sets the property too, which the font SDK's store (a stand-in) reads. */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = stripSlash(url);
        SERVER_URL = baseUrl;
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    private static String stripSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String root() {
        return isConnRelUrl ? getBaseUrl() : getBaseUrl() + "/test";
    }

    /** The zone API; api false gives the download host. Paths such as "/themeClient/..." follow. */
    public static String getZoneUrl(boolean api) {
        return root() + (api ? "/zone" : "/zonedown");
    }

    /** The material API, ending where the action word follows ("getMaterialList", ...). */
    public static String getMaterialUrl(boolean api) {
        return root() + (api ? "/material" : "/materialdown") + "/api?action=";
    }

    /** The ads and app-config API, ending where the action word follows ("homeTopAdvert", ...). */
    public static String getAdsUrl() {
        return root() + "/ads/api?action=";
    }

    /** The file host of the zone materials, ending with a slash. */
    public static String getZoneFileUrl() {
        return root() + "/zonefile/";
    }

    /** The community site. */
    public static String getVSZoneUrl() {
        return root() + "/vs";
    }

    /** The community upload host. */
    public static String getVSUploadZoneUrl() {
        return root() + "/vsupload";
    }

    /** The folder of the editing-skill GIFs, ending with a slash. */
    public static String getEditGifUrl() {
        return root() + "/editgif/";
    }

    /** The codec library to download: 1 the v6 build, else the x86 build. */
    public static String getSoDownloadUrl(int libType) {
        return root() + "/so/" + (libType == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }
}
