package com.qualetra.app;

/**
 * The shop host. The system property "beanpole.host" (e.g. "http://127.0.0.1:8080", no trailing
 * slash) points the app at another server; otherwise the default host is used.
 */
public final class ServerConfig {
    public static final String HOST_PROPERTY = "beanpole.host";
    public static final String DEFAULT_HOST = "https://store.example";

    /** Barcode search: + encoded code + "/sapView". */
    public static String SEARCH_BARCODE_URL = getHostHttpsUrl() + "/public/search/barcode/";
    /** Store barcode page: + encoded "?auth=y&sap_god_no=" + code. */
    public static String INSTORE_BARCODE_URL = getHostHttpsUrl() + "/public/store/barcode/view?param=";
    /** Store QR (stamp) page: + encoded scanner query. */
    public static String INSTORE_QRCODE_URL = getHostHttpsUrl() + "/public/store/stamp/view?param=";

    private ServerConfig() {
    }

    public static String getHostHttpsUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        return host == null || host.isEmpty() ? DEFAULT_HOST : host;
    }

    public static String getHostHttpUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        return host == null || host.isEmpty() ? "http://" + DEFAULT_HOST.substring("https://".length()) : host;
    }
}
