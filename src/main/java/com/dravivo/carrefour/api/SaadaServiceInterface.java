/*
 * Declares the server calls as a Retrofit interface; RestClient turns it into three
 * implementations with retrofit.create, which differ only in whether the token interceptor is
 * attached. A caller takes the open service for the login group and an authenticated one for the
 * rest, calls a method to get an unsent Call, then runs execute() or enqueue() once on it. Gson
 * turns the JSON reply into the declared envelope type, and the caller checks isSuccessful()
 * before reading getData(). Nothing here keeps state; each method call builds a fresh request.
 */
package com.dravivo.carrefour.api;

import com.dravivo.carrefour.models.AppUpdate;
import com.dravivo.carrefour.models.ApplyPromotionBody;
import com.dravivo.carrefour.models.BroadcastMessagesWrap;
import com.dravivo.carrefour.models.Comment;
import com.dravivo.carrefour.models.ConfigWrapper;
import com.dravivo.carrefour.models.DeleteComment;
import com.dravivo.carrefour.models.Document;
import com.dravivo.carrefour.models.ECEFormBody;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.FormDetailsECE;
import com.dravivo.carrefour.models.GetAdminPostResponse;
import com.dravivo.carrefour.models.HasConsentedResponse;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.models.IdeaDetail;
import com.dravivo.carrefour.models.ListECEFormsResponse;
import com.dravivo.carrefour.models.MappedEmployees;
import com.dravivo.carrefour.models.More_ECE_Response;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.models.NewsDetail;
import com.dravivo.carrefour.models.NotificationWrapper;
import com.dravivo.carrefour.models.PostComment;
import com.dravivo.carrefour.models.PostCommentResponse;
import com.dravivo.carrefour.models.PostIdea;
import com.dravivo.carrefour.models.Register;
import com.dravivo.carrefour.models.ReviewTracker;
import com.dravivo.carrefour.models.SpecialCampaign;
import com.dravivo.carrefour.models.StaffScheduleDetailsModel;
import com.dravivo.carrefour.models.StaffScheduleMode;
import com.dravivo.carrefour.models.Survey;
import com.dravivo.carrefour.models.SurveyResponse;
import com.dravivo.carrefour.models.UploadResponse;
import com.dravivo.carrefour.models.UsersLiked;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The REST API under AppConfig.BASE_URL. Each path is the method name. Reads are GET, everything
 * else POST; scalar values go in the query string, models as a JSON body, files as multipart
 * parts named by the caller. Replies use the APIResponse envelope, except getAdminPost,
 * hasConsented, setConsent and getMoreECE, whose models carry status/description/data
 * themselves, and downloadFile, which returns the raw file.
 */
public interface SaadaServiceInterface {

    // ---- open service (no token) ----

    /** username is base64("empId:password"); the reply header "x-auth-token" carries the token. */
    @POST("firstLogin")
    Call<APIResponseSingle<Employee>> firstLogin(@Query("username") String username, @Query("deviceId") String deviceId,
                                                 @Query("deviceDetails") String deviceDetails, @Query("deviceType") int deviceType);

    /**
     * Sent through the open service, so no token header is added; the Employee comes back inside
     * the APIResponseSingle envelope.
     */
    @POST("preLogin")
    Call<APIResponseSingle<Employee>> preLogin(@Query("username") String username);

    /**
     * No payload is expected, so the plain APIResponse envelope is enough; success is status 0.
     */
    @POST("forgotPassword")
    Call<APIResponse> forgotPassword(@Query("username") String username);

    /**
     * Gson turns the Register object into the JSON request body.
     */
    @POST("register")
    Call<APIResponseSingle<Employee>> register(@Body Register register);

    // ---- news ----

    @GET("getLatestNews")
    Call<APIResponseList<News>> getLatestNews(@Query("page") int page);

    /**
     * Retrofit URL-encodes key, and leaves the parameter out of the query string when key is null.
     */
    @GET("searchNews")
    Call<APIResponseList<News>> searchNews(@Query("key") String key, @Query("page") int page);

    @GET("getNewsDetail")
    Call<APIResponseSingle<NewsDetail>> getNewsDetail(@Query("newsId") int newsId);

    /**
     * broadcastId is a String, unlike the int ids of the other detail calls; RestClient routes
     * this call through its admin service.
     */
    @GET("getbroadcast")
    Call<APIResponseSingle<NewsDetail>> getbroadcast(@Query("broadcastId") String broadcastId);

    @GET("getPopularNews")
    Call<APIResponseList<News>> getPopularNews(@Query("page") int page);

    /**
     * Returns only the envelope; nothing else from the reply is read.
     */
    @POST("updateViewCount")
    Call<APIResponse> updateViewCount(@Query("id") int id);

    /**
     * value goes out as given; the server decides what it means.
     */
    @POST("updateNewsLikeCount")
    Call<APIResponse> updateNewsLikeCount(@Query("id") int id, @Query("value") int value);

    // ---- comments ----

    @GET("getNewsComments")
    Call<APIResponseList<Comment>> getNewsComments(@Query("page") int contextRid, @Query("id") int startCommentRid);

    /**
     * The names on the wire differ from the Java names: contextRid is sent as "page" and
     * startCommentRid as "id", the same as in getNewsComments.
     */
    @GET("getIdeaComments")
    Call<APIResponseList<Comment>> getIdeaComments(@Query("page") int contextRid, @Query("id") int startCommentRid);

    /**
     * afterCommentRid is sent under the query name "page".
     */
    @GET("getNewsSubComments")
    Call<APIResponseList<Comment>> getNewsSubComments(@Query("commentId") int commentId, @Query("page") int afterCommentRid);

    /**
     * Same mapping as getNewsSubComments, for idea comments.
     */
    @GET("getIdeaSubComments")
    Call<APIResponseList<Comment>> getIdeaSubComments(@Query("commentId") int commentId, @Query("page") int afterCommentRid);

    /**
     * Both comment posts share the PostComment body and reply with PostCommentResponse.Data.
     */
    @POST("postComment")
    Call<APIResponseSingle<PostCommentResponse.Data>> postComment(@Body PostComment comment);

    @POST("postIdeaComment")
    Call<APIResponseSingle<PostCommentResponse.Data>> postIdeaComment(@Body PostComment comment);

    /**
     * The comment to delete travels as a JSON body, not as a query value.
     */
    @POST("deleteComment")
    Call<APIResponse> deleteComment(@Body DeleteComment comment);

    @POST("updateCommentLikeCount")
    Call<APIResponse> updateCommentLikeCount(@Query("commentId") int commentId, @Query("value") int value);

    /**
     * Idea-comment counterpart of updateCommentLikeCount, with the same commentId/value pair.
     */
    @POST("updateIdeaCommentLikeCount")
    Call<APIResponse> updateIdeaCommentLikeCount(@Query("commentId") int commentId, @Query("value") int value);

    // ---- ideas and campaigns ----

    @GET("searchCampaign")
    Call<APIResponseList<SpecialCampaign>> searchCampaign(@Query("key") String key, @Query("page") int page);

    /**
     * campaignId narrows the search to one campaign's ideas.
     */
    @GET("searchIdeas")
    Call<APIResponseList<Idea>> searchIdeas(@Query("key") String key, @Query("campaignId") int campaignId, @Query("page") int page);

    @GET("getSpecialCampaignList")
    Call<APIResponseList<SpecialCampaign>> getSpecialCampaignList(@Query("page") int page);

    @GET("getSpecialCampaignIdeaList")
    Call<APIResponseList<Idea>> getSpecialCampaignIdeaList(@Query("campaignId") int campaignId, @Query("page") int page);

    /**
     * Returns UsersLiked.Datum rows for campaignId, one page at a time.
     */
    @GET("getUsersliked")
    Call<APIResponseList<UsersLiked.Datum>> getUsersliked(@Query("campaignId") int campaignId, @Query("page") int page);

    @GET("getGeneralIdeaList")
    Call<APIResponseList<Idea>> getGeneralIdeaList(@Query("page") int page);

    /**
     * The detail model is IdeaDetail, separate from the Idea rows of the lists.
     */
    @GET("getIdeaDetail")
    Call<APIResponseSingle<IdeaDetail>> getIdeaDetail(@Query("ideaId") int ideaId);

    @POST("updateIdeaViewCount")
    Call<APIResponse> updateIdeaViewCount(@Query("id") int id);

    @POST("updateIdeaLikeCount")
    Call<APIResponse> updateIdeaLikeCount(@Query("id") int id, @Query("value") int value);

    /**
     * deleteIdea, deleteIdea_Admin and deleteIdea_for_admin all send the same "ideaId" query value
     * and differ only in path.
     */
    @POST("deleteIdea")
    Call<APIResponse> deleteIdea(@Query("ideaId") int ideaId);

    /**
     * RestClient lists this call as an admin call; its admin service sends the same token.
     */
    @POST("deleteIdea_Admin")
    Call<APIResponse> deleteIdea_Admin(@Query("ideaId") int ideaId);

    @POST("deleteIdea_for_admin")
    Call<APIResponse> deleteIdea_for_admin(@Query("ideaId") int ideaId);

    /** The reply's data is the new idea's id. */
    @POST("postIdea")
    Call<APIResponseSingle<Integer>> postIdea(@Body PostIdea postIdea);

    @Multipart
    @POST("uploadIdeaImage")
    Call<APIResponseSingle<UploadResponse>> uploadIdeaImage(@Part MultipartBody.Part file);

    // ---- profile ----

    @Multipart
    @POST("updateProfileImage")
    Call<APIResponseSingle<Employee>> updateProfileImage(@Part MultipartBody.Part profileImage);

    /**
     * Mixes a multipart file part with a query value, so pdfId travels in the URL rather than in
     * the form.
     */
    @Multipart
    @POST("updatePDF")
    Call<APIResponse> updatePDF(@Part MultipartBody.Part file, @Query("pdfId") int pdfId);

    @POST("updateBioDescription")
    Call<APIResponse> updateBioDescription(@Query("bio") String bio);

    /** "bio" carries the admin-anonymous switch (true/false), named as in SaadaAPI.update_admin_post. */
    @POST("updateAdminPost")
    Call<APIResponse> updateAdminPost(@Query("bio") Boolean bio);

    /**
     * Replies with GetAdminPostResponse, which carries status/description/data itself instead of
     * using an APIResponse envelope.
     */
    @GET("getAdminPost")
    Call<GetAdminPostResponse> getAdminPost();

    @GET("hasConsented")
    Call<HasConsentedResponse> hasConsented();

    /**
     * Sends no parameters; the reply has the same model as hasConsented.
     */
    @POST("setConsent")
    Call<HasConsentedResponse> setConsent();

    @POST("updateMobileNo")
    Call<APIResponse> updateMobileNo(@Query("mobileNo") String mobileNo);

    /**
     * staffFunction is an int code, sent as given.
     */
    @GET("getMappedEmployees")
    Call<APIResponseSingle<MappedEmployees>> getMappedEmployees(@Query("staffFunction") int staffFunction);

    @GET("getProfile")
    Call<APIResponseSingle<Employee>> getProfile(@Query("userId") int userId);

    /**
     * Looks up by employee code string, where getProfile uses the numeric userId.
     */
    @GET("getProfileByEmpId")
    Call<APIResponseSingle<Employee>> getProfileByEmpId(@Query("code") String code);

    @GET("searchEmployees")
    Call<APIResponseList<Employee>> searchEmployees(@Query("search") String search);

    /**
     * grade goes along with the search text as a second query value.
     */
    @GET("searchEmployeesSameLevel")
    Call<APIResponseList<Employee>> searchEmployeesSameLevel(@Query("search") String search, @Query("grade") int grade);

    // ---- surveys and ECE forms ----

    @GET("getSurveyList")
    Call<APIResponseList<Survey>> getSurveyList();

    @GET("getSurveyQuestions")
    Call<APIResponseSingle<Survey>> getSurveyQuestions(@Query("surveyId") int surveyId);

    /**
     * Gson serializes the whole SurveyResponse as the request body.
     */
    @POST("submitSurvey")
    Call<APIResponse> submitSurvey(@Body SurveyResponse surveyResponse);

    @GET("getFormDetails")
    Call<APIResponseSingle<FormDetailsECE.Data>> getFormDetails();

    /**
     * Replies with More_ECE_Response, which carries its own status/description/data.
     */
    @GET("getMoreECE")
    Call<More_ECE_Response> getMoreECE();

    @POST("postForm")
    Call<APIResponse> postForm(@Body ECEFormBody body);

    /**
     * The form id is sent under the query name "ideaId".
     */
    @POST("deleteForm")
    Call<APIResponse> deleteForm(@Query("ideaId") int ideaId);

    @GET("listECEForms")
    Call<APIResponseList<ListECEFormsResponse.Datum>> listECEForms();

    /**
     * The application details go as a JSON body of ApplyPromotionBody.
     */
    @POST("applyPromotion")
    Call<APIResponse> applyPromotion(@Body ApplyPromotionBody body);

    // ---- chat uploads ----

    @Multipart
    @POST("uploadChatImage")
    Call<APIResponseSingle<UploadResponse>> uploadChatImage(@Part MultipartBody.Part file);

    /**
     * Same form as uploadChatImage; the caller chooses the part's name and media type.
     */
    @Multipart
    @POST("uploadChatDoc")
    Call<APIResponseSingle<UploadResponse>> uploadChatDoc(@Part MultipartBody.Part file);

    // ---- broadcasts, notifications, documents ----

    @GET("getBroadcastMessages")
    Call<APIResponseSingle<BroadcastMessagesWrap>> getBroadcastMessages(@Query("dateTime") String dateTime);

    /**
     * dateTime is passed through as a string; this interface does not format it.
     */
    @GET("getLatestNotifications")
    Call<APIResponseSingle<NotificationWrapper>> getLatestNotifications(@Query("dateTime") String dateTime);

    /**
     * The Java name keeps its capitals and underscore because the path is the method name.
     */
    @POST("Notification_Count")
    Call<APIResponse> Notification_Count(@Query("user") int user, @Query("notificationType") int notificationType);

    @GET("listVacancies")
    Call<APIResponseList<Document>> listVacancies(@Query("page") int page);

    /**
     * docRid names the vacancy document from listVacancies.
     */
    @POST("applyVacancy")
    Call<APIResponse> applyVacancy(@Query("docRid") int docRid);

    @GET("listBenefits")
    Call<APIResponseList<Document>> listBenefits(@Query("page") int page);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String downloadUrl);

    // ---- app, review, session ----

    @GET("checkForAndroidUpdates")
    Call<APIResponseList<AppUpdate>> checkForAndroidUpdates();

    /**
     * The configuration arrives wrapped in ConfigWrapper inside the data field.
     */
    @GET("loadConfigurations")
    Call<APIResponseSingle<ConfigWrapper>> loadConfigurations();

    /**
     * reviewType is a free string, sent with reviewId; the reply returns the updated
     * ReviewTracker.
     */
    @POST("updateReview")
    Call<APIResponseSingle<ReviewTracker>> updateReview(@Query("reviewId") int reviewId, @Query("reviewType") String reviewType);

    @POST("updateIssueStatus")
    Call<APIResponse> updateIssueStatus(@Query("reviewId") int reviewId);

    /**
     * The push registration id is sent as a query value.
     */
    @POST("updateFirebaseId")
    Call<APIResponse> updateFirebaseId(@Query("firebaseId") String firebaseId);

    /**
     * deviceId goes with the call, so the server can tell which device is logging out.
     */
    @POST("logout")
    Call<APIResponse> logout(@Query("deviceId") String deviceId);

    // ---- staff schedule ----

    @GET("getCashierList")
    Call<APIResponseList<StaffScheduleMode.Datum>> getCashierList(@Query("scheduleDate") String scheduleDate);

    /**
     * Both bounds are plain strings; this interface does not format them.
     */
    @GET("getScheduleList")
    Call<APIResponseList<StaffScheduleDetailsModel.Datum>> getScheduleList(@Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo);

}
