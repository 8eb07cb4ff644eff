/*
 * Wraps the app's REST endpoints in static methods that each get a Retrofit service from
 * RestClient, enqueue one call, and report the outcome through an IDataResponse or
 * IDataResponseList channel. A reply reaches onSuccess only when the HTTP status is successful
 * and, for most methods, the body's own isSuccessful flag is also true. The channel then gets
 * either the unwrapped getData payload or the whole APIResponse. Failed replies reach onError as
 * an APIResponse from formatError, formatActualError or getNetworkError. Several calls also read
 * or write AppData, such as the session saved at login and the fetch timestamps that broadcast and
 * notification queries send back on the next call.
 */
package com.dravivo.carrefour.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dravivo.carrefour.chat.ChatDetailActivity;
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
import com.dravivo.carrefour.models.Notification;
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
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.DeviceUtil;
import com.dravivo.carrefour.util.FileDownloaderTask;
import com.dravivo.carrefour.vimeoAPI.ProgressRequestBody;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state of its own and every method is static. Values that outlive a call live in AppData
 * under string keys, such as X_AUTH_TOKEN, BM_FETCH_DATE_TIME and NOTIFICATION_FETCH_DATE_TIME,
 * and methods here read those keys back. login, preLogin, forgotPassword and register use
 * getOpenApiService. getBroadCastDetail and deleteIdea_Admin use getApiService_admin. All other
 * calls use getApiService.
 */
public class SaadaAPI {

    /**
     * Sends the username to firstLogin together with the device id and device details from
     * DeviceUtil, plus a fixed 1 as the last argument. On success it stores the session in AppData
     * before notifying the channel, so code that runs from onSuccess can already read the stored
     * values.
     */
    public static void login(Context context, String username, final IDataResponse<Employee> channel) {
        SaadaServiceInterface loginService = RestClient.getOpenApiService(context);
        String deviceDetails = DeviceUtil.getDeviceDetails();
        // Read once and captured by the callback, so the id saved under DEVICE_ID is the same id
        // that was sent to the server.
        final String deviceId = DeviceUtil.getDeviceId();

        // Unlike most methods here, a rejected reply goes through formatActualError, so the
        // server's own error message reaches the channel instead of a fixed text.
        loginService.firstLogin(username, deviceId, deviceDetails, 1).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                // Both checks are needed. Response.isSuccessful tests the HTTP status code. The
                // body's isSuccessful reports the server's own result flag inside a 2xx reply, so
                // a 200 carrying a failure flag still goes to onError.
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    // The auth token comes from the x-auth-token response header, not from the
                    // JSON body, so a body-only change on the server would not carry a new token.
                    String authToken = response.headers().get("x-auth-token");
                    // Four values are saved in order: the token, the username under
                    // AUTHORIZATION_CRED, the device id, and the system role taken from the
                    // returned Employee.
                    AppData.save(context, "X_AUTH_TOKEN", authToken);
                    AppData.save(context, "AUTHORIZATION_CRED", username);
                    AppData.save(context, "DEVICE_ID", deviceId);
                    AppData.save(context, "systemRole", response.body().getData().getSystemRole());

                    // Called only after all four saves, so a listener that starts authenticated
                    // requests at once finds the stored session in place.
                    channel.onSuccess(response.body().getData());
                } else
                    channel.onError(formatActualError(response));
            }

            // Retrofit calls onFailure for transport errors and for exceptions while creating the
            // request or reading the response. The Throwable is not inspected; the channel always
            // gets the fixed connectivity message.
            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Checks a username before login and saves nothing. A rejected reply gets formatError's fixed
     * message, so the server's reason for refusing the name is not passed on.
     */
    public static void preLogin(Context context, String username, final IDataResponse<Employee> channel) {
        RestClient.getOpenApiService(context).preLogin(username).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                // The Employee payload is unwrapped from APIResponseSingle with getData and handed
                // over as is, without being stored in AppData.
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Passes the whole APIResponse body to onSuccess rather than a data field. Every method here
     * typed on APIResponse follows this pattern, so listeners read the status and message
     * directly.
     */
    public static void forgotPassword(Context context, String username, final IDataResponse<APIResponse> channel) {
        RestClient.getOpenApiService(context).forgotPassword(username).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Sends the Register body and returns the Employee from getData. Unlike login, it saves no
     * token, username or device id, so the session has to be set up separately.
     */
    public static void register(Context context, Register register, final IDataResponse<Employee> channel) {
        RestClient.getOpenApiService(context).register(register).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Fetches one page of the latest news. page is passed straight to the service; each reply
     * delivers only that page's list, and nothing is cached or merged here.
     */
    public static void getLatestNews(Context context, int page, final IDataResponseList<News> channel) {
        RestClient.getApiService(context).getLatestNews(page).enqueue(new Callback<APIResponseList<News>>() {
            @Override
            public void onResponse(Call<APIResponseList<News>> call, Response<APIResponseList<News>> response) {
                // The list from getData goes to the list channel unchanged, so an empty page
                // arrives as whatever list the server sent.
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<News>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Same flow as getLatestNews with a search key added. key and page are forwarded in that
     * order, and the key is sent without trimming or escaping here.
     */
    public static void searchNews(Context context, String key, int page, final IDataResponseList<News> channel) {
        RestClient.getApiService(context).searchNews(key, page).enqueue(new Callback<APIResponseList<News>>() {
            @Override
            public void onResponse(Call<APIResponseList<News>> call, Response<APIResponseList<News>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<News>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Searches special campaigns by key and page. It delivers SpecialCampaign items, the same type
     * getSpecialCampaignList returns, so one adapter type can show both results.
     */
    public static void searchCampaign(Context context, String key, int page, final IDataResponseList<SpecialCampaign> channel) {
        RestClient.getApiService(context).searchCampaign(key, page).enqueue(new Callback<APIResponseList<SpecialCampaign>>() {
            @Override
            public void onResponse(Call<APIResponseList<SpecialCampaign>> call, Response<APIResponseList<SpecialCampaign>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<SpecialCampaign>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Searches ideas within one campaign. The service receives key, campaignId and page in that
     * order, matching this method's own parameter order after the context.
     */
    public static void searchIdeas(Context context, String key, int campaignId, int page, final IDataResponseList<Idea> channel) {
        RestClient.getApiService(context).searchIdeas(key, campaignId, page).enqueue(new Callback<APIResponseList<Idea>>() {
            @Override
            public void onResponse(Call<APIResponseList<Idea>> call, Response<APIResponseList<Idea>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Idea>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Loads one news item by its numeric id and delivers the NewsDetail from getData.
     */
    public static void getNewsDetail(Context context, int newsId, final IDataResponse<NewsDetail> channel) {
        RestClient.getApiService(context).getNewsDetail(newsId).enqueue(new Callback<APIResponseSingle<NewsDetail>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<NewsDetail>> call, Response<APIResponseSingle<NewsDetail>> response) {
                // On success the channel is called first. The whole body is then serialized with
                // Gson and written to the error log under the Response_NEws tag, so the log line
                // runs only if onSuccess returns normally.
                if (response.isSuccessful() && response.body().isSuccessful()){
                    channel.onSuccess(response.body().getData());
                    Gson gson = new GsonBuilder().create();
                    Log.e("Response_NEws",gson.toJson(response.body()));
                }
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<NewsDetail>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }


    /**
     * Fetches one broadcast by a String id through getApiService_admin instead of getApiService.
     * It parses the reply into NewsDetail, the same type getNewsDetail returns.
     */
    public static void getBroadCastDetail(Context context, String broadcastId, final IDataResponse<NewsDetail> channel) {
        RestClient.getApiService_admin(context).getbroadcast(broadcastId).enqueue(new Callback<APIResponseSingle<NewsDetail>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<NewsDetail>> call, Response<APIResponseSingle<NewsDetail>> response) {
                // Like getNewsDetail, the channel is notified before the Gson dump, which here
                // goes to the log under the Response_Broadcast tag.
                if (response.isSuccessful() && response.body().isSuccessful()){
                    channel.onSuccess(response.body().getData());
                    Gson gson = new GsonBuilder().create();
                    Log.e("Response_Broadcast",gson.toJson(response.body()));
                }
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<NewsDetail>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Fetches one page of popular news into the same News type as getLatestNews. Only the service
     * method differs, so the two lists can share display code.
     */
    public static void getPopularNews(Context context, int page, final IDataResponseList<News> channel) {
        RestClient.getApiService(context).getPopularNews(page).enqueue(new Callback<APIResponseList<News>>() {
            @Override
            public void onResponse(Call<APIResponseList<News>> call, Response<APIResponseList<News>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<News>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Parameter order here is contextRid, type, startCommentRid. getSubComments takes type,
     * commentId, afterCommentRid.
     */
    public static void getComments(Context context, int contextRid, int type, int startCommentRid, final IDataResponseList<Comment> channel) {
        // The endpoint is chosen before anything is enqueued, so one callback serves both news and
        // idea comments. contextRid and startCommentRid go to the service in the same positions
        // for both branches.
        Call<APIResponseList<Comment>> commentsCall;
        // type 3 is news, anything else is an idea
        if (type == 3)
            commentsCall = RestClient.getApiService(context).getNewsComments(contextRid, startCommentRid);
        else
            commentsCall = RestClient.getApiService(context).getIdeaComments(contextRid, startCommentRid);

        // Comment lists are delivered as returned, with no sorting or de-duplication, so paging
        // with startCommentRid depends on the server's order.
        commentsCall.enqueue(new Callback<APIResponseList<Comment>>() {
            @Override
            public void onResponse(Call<APIResponseList<Comment>> call, Response<APIResponseList<Comment>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Comment>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Loads replies under one comment using the same type switch as getComments. For example, type
     * 2 with commentId 40 and afterCommentRid 0 calls getIdeaSubComments(40, 0), while type 3
     * would call getNewsSubComments(40, 0).
     */
    public static void getSubComments(Context context, int type, int commentId, int afterCommentRid, final IDataResponseList<Comment> channel) {
        Call<APIResponseList<Comment>> commentsCall;
        if (type == 3)
            commentsCall = RestClient.getApiService(context).getNewsSubComments(commentId, afterCommentRid);
        else
            commentsCall = RestClient.getApiService(context).getIdeaSubComments(commentId, afterCommentRid);

        commentsCall.enqueue(new Callback<APIResponseList<Comment>>() {
            @Override
            public void onResponse(Call<APIResponseList<Comment>> call, Response<APIResponseList<Comment>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Comment>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Posts a comment to either the news or the idea endpoint. The same PostComment body is sent
     * on both branches; only the route differs, picked by type 3 against any other value.
     */
    public static void postComment(Context context, int type, PostComment comment, final IDataResponse<PostCommentResponse.Data> channel) {
        Call<APIResponseSingle<PostCommentResponse.Data>> commentCall;
        if (type == 3)
            commentCall = RestClient.getApiService(context).postComment(comment);
        else
            commentCall = RestClient.getApiService(context).postIdeaComment(comment);

        commentCall.enqueue(new Callback<APIResponseSingle<PostCommentResponse.Data>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<PostCommentResponse.Data>> call, Response<APIResponseSingle<PostCommentResponse.Data>> response) {
                // Delivers PostCommentResponse.Data from getData, the server's view of the new
                // comment, not the PostComment that was sent.
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<PostCommentResponse.Data>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }


    /**
     * Submits an ECEFormBody through postForm and hands the full APIResponse to the channel. No
     * form data is kept locally, so listing forms again needs getListECE.
     */
    public static void postECEform(Context context, ECEFormBody body, final IDataResponse<APIResponse> channel) {
         RestClient.getApiService(context).postForm(body).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response.isSuccessful() && response.body().isSuccessful())
                        channel.onSuccess(response.body());
                    else
                        channel.onError(formatError(response));
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    channel.onError(getNetworkError());
                }
            });

    }

    /**
     * Takes a DeleteComment body with no type parameter, so unlike the other comment calls it
     * reaches a single endpoint whether the comment belongs to news or to an idea.
     */
    public static void deleteComment(Context context, DeleteComment comment, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).deleteComment(comment).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Records one view of an item. Type 3 routes to updateViewCount; any other type routes to
     * updateIdeaViewCount with the same id.
     */
    public static void updateViewCount(Context context, int id, int type, final IDataResponse<APIResponse> channel) {
        Call<APIResponse> viewCountApi;
        if (type == 3)
            viewCountApi = RestClient.getApiService(context).updateViewCount(id);
        else
            viewCountApi = RestClient.getApiService(context).updateIdeaViewCount(id);

        viewCountApi.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Sends a like change for a news item or an idea. value goes to the service unchanged and
     * unchecked, so the range of accepted values is set by the endpoint. Note the parameter order:
     * id, then type, then value.
     */
    public static void updateNewsOrIdeaLikeCount(Context context, int id, int type, int value, final IDataResponse<APIResponse> channel) {
        Call<APIResponse> likeCountApi;
        if (type == 3)
            likeCountApi = RestClient.getApiService(context).updateNewsLikeCount(id, value);
        else
            likeCountApi = RestClient.getApiService(context).updateIdeaLikeCount(id, value);

        likeCountApi.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Parameter order differs from updateNewsOrIdeaLikeCount: here it is type, then commentId,
     * then value. Swapping the two int arguments would still compile but would target the wrong
     * comment.
     */
    public static void updateCommentLikeCount(Context context, int type, int commentId, int value, final IDataResponse<APIResponse> channel) {
        Call<APIResponse> likeCountApi;
        if (type == 3)
            likeCountApi = RestClient.getApiService(context).updateCommentLikeCount(commentId, value);
        else
            likeCountApi = RestClient.getApiService(context).updateIdeaCommentLikeCount(commentId, value);

        likeCountApi.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    public static void updateProfilePic(Context context, File file, final IDataResponse<Employee> channel) {
        // OkHttp's file-backed RequestBody reads the file when the request is written, not here,
        // so the file must still exist when the queued call runs.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("profileImage", file.getName(), requestBody);

        RestClient.getApiService(context).updateProfileImage(part).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                // Returns the updated Employee from getData. It is not written back to AppData
                // here, so the caller must store it if the cached profile should show the new
                // photo.
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Uploads a PDF as a part named file with media type application/pdf. pdfId is the second
     * service argument, after the part.
     */
    public static void updatePDF(Context context, File file, int pdfId, final IDataResponse<APIResponse> channel) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/pdf"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        RestClient.getApiService(context).updatePDF(part, pdfId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Sends the bio text as given to updateBioDescription. Unlike updateMobileNo, it does not
     * update the cached Employee.
     */
    public static void updateBio(Context context, String bio, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).updateBioDescription(bio).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Forwards the Boolean parameter bio to updateAdminPost. A null Boolean is passed through as
     * is, because no unboxing happens in this method.
     */
    public static void update_admin_post(Context context, Boolean bio, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).updateAdminPost(bio).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Checks only the HTTP status, with no body flag. GetAdminPostResponse is the reply type
     * itself, not wrapped in APIResponseSingle, and the body goes to onSuccess unchanged.
     */
    public static void getAdminPost(Context context , final IDataResponse<GetAdminPostResponse> channel) {
        RestClient.getApiService(context).getAdminPost().enqueue(new Callback<GetAdminPostResponse>() {
            @Override
            public void onResponse(Call<GetAdminPostResponse> call, Response<GetAdminPostResponse> response) {
                if (response.isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<GetAdminPostResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Asks the server whether consent was given. As with getAdminPost, a 2xx status alone counts
     * as success and the raw HasConsentedResponse is delivered.
     */
    public static void gethasConsented(Context context , final IDataResponse<HasConsentedResponse> channel) {
        RestClient.getApiService(context).hasConsented().enqueue(new Callback<HasConsentedResponse>() {
            @Override
            public void onResponse(Call<HasConsentedResponse> call, Response<HasConsentedResponse> response) {
                if (response.isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<HasConsentedResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }


    /**
     * Records consent with no argument from the caller. It shares HasConsentedResponse with
     * gethasConsented, so a listener can read the updated state from the same type.
     */
    public static void setConsented(Context context , final IDataResponse<HasConsentedResponse> channel) {
        RestClient.getApiService(context).setConsent().enqueue(new Callback<HasConsentedResponse>() {
            @Override
            public void onResponse(Call<HasConsentedResponse> call, Response<HasConsentedResponse> response) {
                if (response.isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<HasConsentedResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * On success, the cached Employee gets the new number and is stored back before the channel is
     * told. The local profile then matches the server without fetching it again.
     */
    public static void updateMobileNo(Context context, String mobileNo, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).updateMobileNo(mobileNo).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    // This read-modify-write runs only on success, so a number the server rejects
                    // never reaches local storage. It needs a cached Employee in AppData.
                    Employee employee = AppData.getEmployee(context);
                    employee.setMobileNo(mobileNo);
                    AppData.storeEmployee(context, employee);

                    channel.onSuccess(response.body());
                } else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Passes staffFunction as an int straight to the service and returns the MappedEmployees
     * payload from getData, without storing it.
     */
    public static void getMappedEmployees(Context context, int staffFunction, final IDataResponse<MappedEmployees> channel) {
        RestClient.getApiService(context).getMappedEmployees(staffFunction).enqueue(new Callback<APIResponseSingle<MappedEmployees>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<MappedEmployees>> call, Response<APIResponseSingle<MappedEmployees>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<MappedEmployees>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Fetches one page of special campaigns. The page number is forwarded as given, so the caller
     * keeps track of which pages it has already loaded.
     */
    public static void getSpecialCampaignList(Context context, int page, final IDataResponseList<SpecialCampaign> channel) {
        RestClient.getApiService(context).getSpecialCampaignList(page).enqueue(new Callback<APIResponseList<SpecialCampaign>>() {
            @Override
            public void onResponse(Call<APIResponseList<SpecialCampaign>> call, Response<APIResponseList<SpecialCampaign>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<SpecialCampaign>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Takes no page parameter, so the whole survey list arrives in one reply and each call fetches
     * it again.
     */
    public static void getSurveyList(Context context, final IDataResponseList<Survey> channel) {
        RestClient.getApiService(context).getSurveyList().enqueue(new Callback<APIResponseList<Survey>>() {
            @Override
            public void onResponse(Call<APIResponseList<Survey>> call, Response<APIResponseList<Survey>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Survey>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Loads FormDetailsECE.Data from getData. The nested Data type is what the channel receives,
     * not the outer FormDetailsECE.
     */
    public static void getFormDetails(Context context,final IDataResponse<FormDetailsECE.Data> channel) {
        RestClient.getApiService(context).getFormDetails().enqueue(new Callback<APIResponseSingle<FormDetailsECE.Data>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<FormDetailsECE.Data>> call, Response<APIResponseSingle<FormDetailsECE.Data>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<FormDetailsECE.Data>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }


    /**
     * Like getAdminPost, it trusts the HTTP status alone and delivers the raw More_ECE_Response,
     * because the reply is not wrapped in APIResponseSingle.
     */
    public static void getMoreECE(Context context, final  IDataResponse<More_ECE_Response> channel) {
        RestClient.getApiService(context).getMoreECE().enqueue(new Callback<More_ECE_Response>() {
            @Override
            public void onResponse(Call<More_ECE_Response> call, Response<More_ECE_Response> response) {
               if (response.isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<More_ECE_Response> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Returns one Survey, the same type getSurveyList lists, filled for surveyId. The list and the
     * question view can therefore share the model.
     */
    public static void getSurveyQuestions(Context context, int surveyId, final IDataResponse<Survey> channel) {
        RestClient.getApiService(context).getSurveyQuestions(surveyId).enqueue(new Callback<APIResponseSingle<Survey>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Survey>> call, Response<APIResponseSingle<Survey>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Survey>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Submits a SurveyResponse body and hands back the whole APIResponse. Nothing is cached, so
     * the survey list has to be fetched again to see any change.
     */
    public static void submitSurvey(Context context, SurveyResponse surveyResponse, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).submitSurvey(surveyResponse).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Besides login, this is the only method that reports failure through formatActualError. The
     * server's own message about a rejected promotion application reaches the channel.
     */
    public static void applyPromotion(Context context, ApplyPromotionBody body, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).applyPromotion(body).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatActualError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Fetches ideas for one campaign, page by page. campaignId and page go to the service in that
     * order.
     */
    public static void getSpecialCampaignIdeaList(Context context, int campaignId, int page, final IDataResponseList<Idea> channel) {
        RestClient.getApiService(context).getSpecialCampaignIdeaList(campaignId, page).enqueue(new Callback<APIResponseList<Idea>>() {
            @Override
            public void onResponse(Call<APIResponseList<Idea>> call, Response<APIResponseList<Idea>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Idea>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Despite its first parameter's name, this forwards campaignId and page in order to
     * getUsersliked and returns UsersLiked.Datum items, the nested type, not UsersLiked itself.
     */
    public static void getUsersLiked(Context context, int campaignId, int page, final IDataResponseList<UsersLiked.Datum> channel) {
        RestClient.getApiService(context).getUsersliked(campaignId, page).enqueue(new Callback<APIResponseList<UsersLiked.Datum>>() {
            @Override
            public void onResponse(Call<APIResponseList<UsersLiked.Datum>> call, Response<APIResponseList<UsersLiked.Datum>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<UsersLiked.Datum>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Pages through general ideas. It uses the same Idea type as the campaign and search lists,
     * but takes no campaign id.
     */
    public static void getGeneralIdeaList(Context context, int page, final IDataResponseList<Idea> channel) {
        RestClient.getApiService(context).getGeneralIdeaList(page).enqueue(new Callback<APIResponseList<Idea>>() {
            @Override
            public void onResponse(Call<APIResponseList<Idea>> call, Response<APIResponseList<Idea>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Idea>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Loads one idea by id into IdeaDetail, a different type from the Idea items the list calls
     * return.
     */
    public static void getIdeaDetail(Context context, int ideaId, final IDataResponse<IdeaDetail> channel) {
        RestClient.getApiService(context).getIdeaDetail(ideaId).enqueue(new Callback<APIResponseSingle<IdeaDetail>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<IdeaDetail>> call, Response<APIResponseSingle<IdeaDetail>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<IdeaDetail>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Deletes an idea through deleteIdea on the regular service and delivers the whole
     * APIResponse.
     */
    public static void deleteIdea(Context context, int ideaId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).deleteIdea(ideaId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * The parameter named ideaId is passed to deleteForm, so the value the caller gives must be
     * the form's id.
     */
    public static void deleteForm(Context context, int ideaId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).deleteForm(ideaId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * The service receives user first and notificationType second, the reverse of this method's
     * parameter order. Callers pass (context, notificationType, user) here, and the swap happens
     * inside.
     */
    public static void COUNT_NOTIFICATION(Context context, int notificationType, int user, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).Notification_Count(user, notificationType).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Deletes an idea through getApiService_admin with deleteIdea_Admin. It differs from
     * deleteIdea_forAdmins, which uses the regular service with a different service method.
     */
    public static void deleteIdea_Admin(Context context, int ideaId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService_admin(context).deleteIdea_Admin(ideaId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Uses getApiService with deleteIdea_for_admin. The admin-side deletion therefore exists in
     * two forms here, split by which RestClient service builds the call.
     */
    public static void deleteIdea_forAdmins(Context context, int ideaId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).deleteIdea_for_admin(ideaId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Posts an idea and returns the Integer from getData. This is the only payload the caller gets
     * back from the new idea.
     */
    public static void postIdea(Context context, PostIdea postIdea, final IDataResponse<Integer> channel) {
        RestClient.getApiService(context).postIdea(postIdea).enqueue(new Callback<APIResponseSingle<Integer>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Integer>> call, Response<APIResponseSingle<Integer>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Integer>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    public static void uploadIdeaImage(Context context, File file, final IDataResponse<UploadResponse> channel) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        RestClient.getApiService(context).uploadIdeaImage(part).enqueue(new Callback<APIResponseSingle<UploadResponse>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<UploadResponse>> call, Response<APIResponseSingle<UploadResponse>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<UploadResponse>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Takes a ChatDetailActivity instead of a plain Context because ProgressRequestBody is built
     * with it. The same activity also serves as the Context for RestClient, so the call is tied to
     * that screen.
     */
    public static void chatImageUpload(ChatDetailActivity context, File file, final IDataResponse<UploadResponse> channel) {
        ProgressRequestBody requestBody = new ProgressRequestBody(file, context);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        RestClient.getApiService(context).uploadChatImage(part).enqueue(new Callback<APIResponseSingle<UploadResponse>>() {
            @Override
            public void onResponse(@NonNull Call<APIResponseSingle<UploadResponse>> call, @NonNull Response<APIResponseSingle<UploadResponse>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(@NonNull Call<APIResponseSingle<UploadResponse>> call, @NonNull Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Same as chatImageUpload except that it calls uploadChatDoc, so documents and images share
     * the part name file and the progress-reporting body.
     */
    public static void chatFileUpload(ChatDetailActivity context, File file, final IDataResponse<UploadResponse> channel) {
        ProgressRequestBody requestBody = new ProgressRequestBody(file, context);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        RestClient.getApiService(context).uploadChatDoc(part).enqueue(new Callback<APIResponseSingle<UploadResponse>>() {
            @Override
            public void onResponse(@NonNull Call<APIResponseSingle<UploadResponse>> call, @NonNull Response<APIResponseSingle<UploadResponse>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(@NonNull Call<APIResponseSingle<UploadResponse>> call, @NonNull Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * getProfile is overloaded. An int argument looks the profile up by userId through getProfile,
     * and a String looks it up by code through getProfileByEmpId. Java picks the version from the
     * argument's static type.
     */
    public static void getProfile(Context context, int userId, final IDataResponse<Employee> channel) {
        RestClient.getApiService(context).getProfile(userId).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Takes the String code; passing an Integer object would still select the int version through
     * unboxing, not this one.
     */
    public static void getProfile(Context context, String code, final IDataResponse<Employee> channel) {
        RestClient.getApiService(context).getProfileByEmpId(code).enqueue(new Callback<APIResponseSingle<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<Employee>> call, Response<APIResponseSingle<Employee>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Fetches broadcast messages step by step. It sends the timestamp stored under
     * BM_FETCH_DATE_TIME and, on success, replaces it with the fetchDateTime from the reply, so
     * the next call sends the server's value.
     */
    public static void getBroadcastMessages(Context context, final IDataResponse<BroadcastMessagesWrap> channel) {
        String dateTime = AppData.get(context, "BM_FETCH_DATE_TIME");
        RestClient.getApiService(context).getBroadcastMessages(dateTime).enqueue(new Callback<APIResponseSingle<BroadcastMessagesWrap>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<BroadcastMessagesWrap>> call, Response<APIResponseSingle<BroadcastMessagesWrap>> response) {
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    BroadcastMessagesWrap broadcastMessageData = response.body().getData();
                    // Saved before onSuccess, so a listener that fetches again right away already
                    // sends the new timestamp instead of the old one.
                    AppData.save(context, "BM_FETCH_DATE_TIME", broadcastMessageData.getFetchDateTime());
                    channel.onSuccess(broadcastMessageData);
                } else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<BroadcastMessagesWrap>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Blocking version: execute() runs the call on the current thread, so on Android it cannot run
     * on the main thread. Unlike the async version, it does not save the new fetch timestamp, so
     * the next call sends the same stored timestamp unless the caller saves it.
     */
    public static BroadcastMessagesWrap getBroadcastMessages(Context context) throws IOException {
        BroadcastMessagesWrap broadcastMessagesData = null;
        String dateTime = AppData.get(context, "BM_FETCH_DATE_TIME");
        Call<APIResponseSingle<BroadcastMessagesWrap>> broadcastMessagesCall = RestClient.getApiService(context).getBroadcastMessages(dateTime);
        // Retrofit's body() is null for a non-2xx status. The null check then makes the method
        // return null, as it also does when the server flag is false. An IOException from execute
        // propagates to the caller.
        APIResponseSingle<BroadcastMessagesWrap> response = broadcastMessagesCall.execute().body();
        if (response != null && response.isSuccessful())
            broadcastMessagesData = response.getData();

        return broadcastMessagesData;
    }

    /**
     * Blocking counterpart for notifications, keyed on NOTIFICATION_FETCH_DATE_TIME. It returns
     * the whole NotificationWrapper or null and leaves the stored timestamp unchanged.
     */
    public static NotificationWrapper getLatestNotifications(Context context) throws IOException {
        NotificationWrapper latestNotifications = null;
        String dateTime = AppData.get(context, "NOTIFICATION_FETCH_DATE_TIME");
        Call<APIResponseSingle<NotificationWrapper>> latestNotificationsCall = RestClient.getApiService(context).getLatestNotifications(dateTime);
        APIResponseSingle<NotificationWrapper> response = latestNotificationsCall.execute().body();
        if (response != null && response.isSuccessful())
            latestNotifications = response.getData();

        return latestNotifications;
    }

    /**
     * Unlike the broadcast version, the channel receives only the notification list. The wrapper's
     * fetchDateTime is kept in AppData instead of being passed on.
     */
    public static void getLatestNotifications(Context context, final IDataResponseList<Notification> channel) {
        String dateTime = AppData.get(context, "NOTIFICATION_FETCH_DATE_TIME");
        RestClient.getApiService(context).getLatestNotifications(dateTime).enqueue(new Callback<APIResponseSingle<NotificationWrapper>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<NotificationWrapper>> call, Response<APIResponseSingle<NotificationWrapper>> response) {
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    NotificationWrapper data = response.body().getData();
                    // The timestamp is stored before the list is delivered, mirroring
                    // getBroadcastMessages, so the next fetch starts from the server's value.
                    AppData.save(context, "NOTIFICATION_FETCH_DATE_TIME", data.getFetchDateTime());
                    channel.onSuccess(data.getNotificationList());
                } else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<NotificationWrapper>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    public static void getDocumentList(Context context, int type, int page, final IDataResponseList<Document> channel) {
        // The type is compared with Document.DOC_TYPE_VACANCY. For example, type 2 with page 1
        // calls listBenefits(1), and so does any other unmatched value.
        Call<APIResponseList<Document>> documentListApi;
        // type 1 lists vacancies, anything else lists benefits
        if (type == Document.DOC_TYPE_VACANCY)
            documentListApi = RestClient.getApiService(context).listVacancies(page);
        else
            documentListApi = RestClient.getApiService(context).listBenefits(page);

        documentListApi.enqueue(new Callback<APIResponseList<Document>>() {
            @Override
            public void onResponse(Call<APIResponseList<Document>> call, Response<APIResponseList<Document>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Document>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Applies for the vacancy identified by docRid and delivers the whole APIResponse. No local
     * state changes.
     */
    public static void applyVacancy(Context context, int docRid, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).applyVacancy(docRid).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Searches all employees by the given text, with no grade filter, unlike
     * searchEmployeesSameLevel.
     */
    public static void searchEmployees(Context context, String search, final IDataResponseList<Employee> channel) {
        RestClient.getApiService(context).searchEmployees(search).enqueue(new Callback<APIResponseList<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseList<Employee>> call, Response<APIResponseList<Employee>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Compares the server's release list with this build's version code and reports one AppUpdate
     * with hasUpdate and forceUpdate set. The first list item is taken as the latest release.
     */
    public static void checkForAppUpdates(Context context, final IDataResponse<AppUpdate> channel) {
        RestClient.getApiService(context).checkForAndroidUpdates().enqueue(new Callback<APIResponseList<AppUpdate>>() {
            @Override
            public void onResponse(Call<APIResponseList<AppUpdate>> call, Response<APIResponseList<AppUpdate>> response) {
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    List<AppUpdate> data = response.body().getData();
                    // A null or empty list reaches neither onSuccess nor onError, so a listener
                    // waiting on this channel gets no callback in that case.
                    if (data != null && data.size() > 0) {
                        AppUpdate firstItem = data.get(0);
                        // 25 is the version code of this build
                        if (25 == firstItem.getVersionCode()) {
                            // Equal version codes mean no update. The method returns early, so the
                            // forced-update check below is skipped.
                            firstItem.setHasUpdate(false);
                            channel.onSuccess(firstItem);
                            return;
                        }
                        // Example: a list of codes 27, 26, 25 where 25 has isSupported 0 yields
                        // item 27 with hasUpdate and forceUpdate both true. If 25 has isSupported
                        // 1, or is not in the list, only hasUpdate is true.
                        if (firstItem.getVersionCode() > 25) {
                            firstItem.setHasUpdate(true);
                            AppUpdate currentAppUpdate = null;
                            // Scans the whole list, including the first item, for the entry with
                            // this build's code; the first match found wins.
                            for (AppUpdate update: data)
                                if (25 == update.getVersionCode()) {
                                    currentAppUpdate = update;
                                    break;
                                }

                            // A forced update is set only when this build's own entry is found and
                            // marked isSupported 0. Otherwise forceUpdate is left untouched.
                            if (currentAppUpdate != null && currentAppUpdate.getIsSupported() == 0)
                                firstItem.setForceUpdate(true);
                        }
                        // Reached both when the first code is greater and when it is lower than
                        // 25. In the lower case, the item is delivered without its flags being
                        // changed here.
                        channel.onSuccess(firstItem);
                    }
                } else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<AppUpdate>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * grade is read from the cached Employee before the request is built, so results are limited
     * to the stored grade of the current user. A cached Employee must exist in AppData.
     */
    public static void searchEmployeesSameLevel(Context context, String search, final IDataResponseList<Employee> channel) {
        int grade = AppData.getEmployee(context).getGrade();

        RestClient.getApiService(context).searchEmployeesSameLevel(search, grade).enqueue(new Callback<APIResponseList<Employee>>() {
            @Override
            public void onResponse(Call<APIResponseList<Employee>> call, Response<APIResponseList<Employee>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<Employee>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Lists ECE forms and delivers ListECEFormsResponse.Datum items, the nested type. This pairs
     * with postECEform and deleteForm, which change the same list.
     */
    public static void getListECE(Context context, final IDataResponseList<ListECEFormsResponse.Datum> channel) {
        RestClient.getApiService(context).listECEForms().enqueue(new Callback<APIResponseList<ListECEFormsResponse.Datum>>() {
            @Override
            public void onResponse(Call<APIResponseList<ListECEFormsResponse.Datum>> call, Response<APIResponseList<ListECEFormsResponse.Datum>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<ListECEFormsResponse.Datum>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Loads a ConfigWrapper from getData and returns it without caching, so each call asks the
     * server again.
     */
    public static void loadConfigurations(Context context, final IDataResponse<ConfigWrapper> channel) {
        RestClient.getApiService(context).loadConfigurations().enqueue(new Callback<APIResponseSingle<ConfigWrapper>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<ConfigWrapper>> call, Response<APIResponseSingle<ConfigWrapper>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<ConfigWrapper>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Sends reviewId and reviewType and returns the ReviewTracker the server produced. Unlike
     * updateIssueStatus, it stores nothing in AppData.
     */
    public static void updateReview(Context context, int reviewId, String reviewType, final IDataResponse<ReviewTracker> channel) {
        RestClient.getApiService(context).updateReview(reviewId, reviewType).enqueue(new Callback<APIResponseSingle<ReviewTracker>>() {
            @Override
            public void onResponse(Call<APIResponseSingle<ReviewTracker>> call, Response<APIResponseSingle<ReviewTracker>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseSingle<ReviewTracker>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * On success, it saves a locally built ReviewTracker through saveHappinessResponse before
     * notifying the channel.
     */
    public static void updateIssueStatus(Context context, int reviewId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).updateIssueStatus(reviewId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful()) {
                    // The tracker is built from fixed values and the current date from DateUtil,
                    // not from the server reply, whose body goes to the channel unchanged.
                    ReviewTracker reviewTracker = new ReviewTracker(0, DateUtil.getCurrentDate(), 0, 1);
                    AppData.saveHappinessResponse(context, reviewTracker);
                    channel.onSuccess(response.body());
                } else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Sends the given firebaseId to the server as is. The value is not saved in AppData here.
     */
    public static void updateFirebaseId(Context context, String firebaseId, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).updateFirebaseId(firebaseId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Treats the download as good only when a body exists and the status is exactly 200, so any
     * other 2xx code counts as failure. This method never calls onSuccess itself; the body and the
     * channel are handed to FileDownloaderTask.
     */
    public static void downloadFile(final Context context, final String fileName, String downloadUrl, final IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).downloadFile(downloadUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The ResponseBody is passed on unread, so FileDownloaderTask consumes the stream.
                // fileName is used only there.
                if (response.body() != null && response.code() == HttpURLConnection.HTTP_OK)
                    new FileDownloaderTask(context, fileName, response.body(), channel).execute();
                else channel.onError(new APIResponse(-1, "Unable to get the file"));
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * Ignores the response and always returns code -1 with a fixed message, so neither the status
     * code nor the server's text reaches the channel.
     */
    private static APIResponse formatError(Response<?> response) {
        return new APIResponse(-1, "Unable to process your request!");
    }

    /**
     * Tries three sources in order: a body that is itself an APIResponse, then the error body
     * parsed as APIResponse JSON, then a fixed Unknown Error fallback.
     */
    private static APIResponse formatActualError(Response<?> response) {
        APIResponse error = null;
        // The instanceof test passes only when the body's runtime type is APIResponse or a
        // subtype. A 2xx reply whose flag is false then returns the server's own code and message.
        if (response.body() != null && response.body() instanceof APIResponse) {
            error = (APIResponse) response.body();
        } else {
            if (response.errorBody() != null) {
                try {
                    // On a non-2xx status the raw reply sits in errorBody, and Gson reads it as
                    // APIResponse JSON. Gson returns null for an empty stream, and the null check
                    // below then supplies Unknown Error.
                    error = new Gson().fromJson(response.errorBody().charStream(), APIResponse.class);
                } catch (Exception e) {
                    error = new APIResponse(-1, response.errorBody().toString());
                }
            }
        }

        // Covers a missing error body as well as a parse that produced null, so callers always get
        // a non-null APIResponse.
        if (error == null) {
            error = new APIResponse(-1, "Unknown Error!");
        }

        return error;
    }

    /**
     * Turns an exception into an APIResponse with code -1 that carries its message. It falls back
     * to Unknown Error when either the exception or its message is null.
     */
    private static APIResponse formatError(Throwable e) {
        if (e != null && e.getMessage() != null) {
            return new APIResponse(-1, e.getMessage());
        } else {
            return new APIResponse(-1, "Unknown Error!");
        }

    }

    /**
     * Every onFailure handler in this class uses this. It ignores the Throwable, so timeouts, DNS
     * errors and parse exceptions all show the same connectivity message.
     */
    private static APIResponse getNetworkError() {
        return new APIResponse(-1, "Unable to get the details, Please check internet connectivity!");
    }

    /**
     * deviceId comes from the caller and is not read from the DEVICE_ID value that login saved.
     * Nothing in AppData is cleared here, so local session data stays after this call.
     */
    public static void logout(Context context, String deviceId, IDataResponse<APIResponse> channel) {
        RestClient.getApiService(context).logout(deviceId).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * scheduleDate is a String forwarded unchanged, and no date format is applied here. The caller
     * must pass it in whatever format the endpoint expects.
     */
    public static void getCashierList(Context context, String scheduleDate, final IDataResponseList<StaffScheduleMode.Datum> channel) {
        RestClient.getApiService(context).getCashierList(scheduleDate).enqueue(new Callback<APIResponseList<StaffScheduleMode.Datum>>() {
            @Override
            public void onResponse(Call<APIResponseList<StaffScheduleMode.Datum>> call, Response<APIResponseList<StaffScheduleMode.Datum>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<StaffScheduleMode.Datum>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }

    /**
     * dateFrom and dateTo are forwarded as strings in that order, with no check that the first
     * comes before the second.
     */
    public static void getScheduleList(Context context, String dateFrom, String dateTo, final IDataResponseList<StaffScheduleDetailsModel.Datum> channel) {
        RestClient.getApiService(context).getScheduleList(dateFrom,dateTo).enqueue(new Callback<APIResponseList<StaffScheduleDetailsModel.Datum>>() {
            @Override
            public void onResponse(Call<APIResponseList<StaffScheduleDetailsModel.Datum>> call, Response<APIResponseList<StaffScheduleDetailsModel.Datum>> response) {
                if (response.isSuccessful() && response.body().isSuccessful())
                    channel.onSuccess(response.body().getData());
                else
                    channel.onError(formatError(response));
            }

            @Override
            public void onFailure(Call<APIResponseList<StaffScheduleDetailsModel.Datum>> call, Throwable t) {
                channel.onError(getNetworkError());
            }
        });
    }


}
