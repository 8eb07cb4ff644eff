package com.dravivo.carrefour.api;

/**
 * Server addresses and app settings. The server address can be overridden with the system
 * properties "saada.server", "saada.vimeo" and "saada.fcm" (read once, when this class loads).
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static final String SERVER_URL = System.getProperty("saada.server", "http://127.0.0.1:8089/");

    /** Base URL of the REST API; every SaadaServiceInterface path is relative to it. */
    public static final String BASE_URL = SERVER_URL + "api/";

    /** Files uploaded by the app (images, documents, profile pictures). */
    public static final String MEDIA_URL = SERVER_URL + "saada/app/";

    /** Files uploaded by the admin (broadcast media). */
    public static final String ADMIN_MEDIA_URL = SERVER_URL + "saada/admin/admin/";

    /** Video host API (create video, thumbnails). */
    public static final String VIMEO_URL = System.getProperty("saada.vimeo", SERVER_URL + "vimeo/");

    /** Endpoint that reserves space for a new video upload. */
    public static final String VIMEO_CREATE_VIDEO_URL = VIMEO_URL + "me/videos";

    /** Host of the push message send call ("fcm/send" below it). */
    public static final String FCM_URL = System.getProperty("saada.fcm", SERVER_URL);

    /**
     * Days after the first sad happiness answer before the dashboard asks whether the issue was
     * resolved.
     */
    public static final int HAPPINESS_ISSUE_POPUP_DAYS = 3;

}
