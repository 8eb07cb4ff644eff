/*
 * Submits a new idea as an AsyncTask. onPreExecute shows a non-cancelable progress dialog and
 * splits the selected items into video files and image items, doInBackground uploads them in that
 * order, and onPostExecute posts the idea and shows a result dialog. Videos go to Vimeo and their
 * links are added to the PostIdea; images are optionally compressed, sent as multipart uploads to
 * the app API, and their responses are added as well. Progress fields are written on the
 * background thread and pushed to the dialog through publishProgress, and the task itself acts as
 * the progress callback for video bodies. A stage that finishes fewer files than it started fails
 * the whole post, and then nothing is posted.
 */
package com.dravivo.carrefour.innovation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.APIResponseSingle;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.RestClient;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.ImageItem;
import com.dravivo.carrefour.models.PostIdea;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.models.UploadItem;
import com.dravivo.carrefour.models.UploadResponse;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.vimeoAPI.ProgressRequestBody;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.UploadData;
import com.dravivo.carrefour.vimeoAPI.VideoSpaceData;
import com.google.gson.Gson;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PostUploader extends AsyncTask<String, Integer, Boolean> implements ProgressRequestBody.UploadCallbacks {

	private Context mContext;
	/**
	 * Filled in onPreExecute from uploadItems, with type 2 going to videoItems and everything else
	 * to imageItems. Both lists are therefore complete before doInBackground reads them.
	 */
	ArrayList<File> videoItems= new ArrayList<>();
	ArrayList<ImageItem> imageItems = new ArrayList<>();
	Dialog dialog ;
	private TextView  dialogTitle, uploadCount, dialogUploadStatus, txtProgress;
	private ProgressBar progressBar;
	private ImageButton cancelUpload;
	ArrayList<UploadItem> uploadItems ;
	PostIdea idea;
	public static final String TAG = "SAADA : PostUploader";

	/**
	 * Progress state written by the background helpers and read in onProgressUpdate on the UI
	 * thread. currentFile and totalFileCount drive the current/total counter.
	 */
	int totalFileCount;
	int uploadProgress;
	String uploadStatus;
	String uploadTitle;
	/**
	 * Codes for showResultDialog. Only RESULT_SUCCESS finishes the activity when the result dialog
	 * closes.
	 */
	private final int RESULT_SUCCESS=1;
	private final int RESULT_FAILED =2;
	int currentFile=0;

	private String uploadFailedMessage = "";

	public PostUploader(Context context, ArrayList<UploadItem> uploadItemList, PostIdea idea) {
		this.mContext=context;
		this.uploadItems=uploadItemList;
		this.idea = idea;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.upload_dialog_layout);
		dialogTitle = dialog.findViewById(R.id.upload_title);
		cancelUpload = dialog.findViewById(R.id.btn_upload_cancel);
		progressBar = dialog.findViewById(R.id.upload_progress);
		txtProgress = dialog.findViewById(R.id.txt_upload_progress);
		uploadCount = dialog.findViewById(R.id.upload_count);
		dialogUploadStatus = dialog.findViewById(R.id.upload_status);

		cancelUpload.setOnClickListener((view)->{
			cancelPost();
		});
		// Not cancelable, so the dialog only goes away through the cancel button or onPostExecute.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		for(UploadItem item : uploadItems){
			// type 2 is a video
			if(item.getType()==2){
				// Each URI is resolved to a file path through FileUtils before upload. Image items
				// also keep their compression flag.
				videoItems.add(new File(FileUtils.getRealPathFromURI(mContext,item.getUri())));
			}else{
				imageItems.add(new ImageItem(new File(FileUtils.getRealPathFromURI(mContext,item.getUri())),item.getAllowCompression()));
			}
		}


	}

	@Override
	protected Boolean doInBackground(String... strings) {
		// upload media


		// upload videos
		ArrayList<String> videoURLList = uploadVideos(videoItems);

		// The helpers stop at the first failed file and return what they finished, so a shorter
		// list means failure. For example, with three videos where the second fails, one URL comes
		// back, 1 != 3, and the task returns false. With no videos both sizes are 0 and the check
		// passes.
		if(videoURLList.size()!=videoItems.size()){
			Log.e("vimeo","Upload failed");
			return false;
		}else{
			Log.d("vimeo","Video uploads success");
		}

		for(String s:videoURLList){
			idea.addVideoURL(s);
		}
		// Each flag is set only after that stage's count check passes, and onPostExecute posts the
		// idea only when both are true.
		isVideoUploadSucces=true;

		// upload images
		List<UploadResponse> imageAddResponses = uploadImages(imageItems);
		if(imageAddResponses.size()!=imageItems.size()){
			Log.e(TAG,"Image upload failed");
			return false;
		}else{
			Log.d(TAG,"Image uploads success");
		}

		for(UploadResponse uploadResponse : imageAddResponses){
			idea.addImage(uploadResponse);
		}
		isImageUploadSuccess=true;
		return true;
	}

	private ArrayList<String> uploadVideos(ArrayList<File> videoMedia){
		ArrayList<String> videoURLList = new ArrayList<>();

		if(!videoMedia.isEmpty()) {
			uploadTitle = "Submitting Idea";
			uploadStatus = "Uploading videos";
			totalFileCount = videoMedia.size();

			publishProgress();

			// Each video takes two requests. requestVideoSpace creates an upload slot from the
			// file's name and byte length using the tus approach, then the file is sent to the
			// returned upload link, and the video's link is kept for the idea.
			SaadaVimeoService vimeoService = SaadaVimeoClient.getClient(AppConfig.VIMEO_CREATE_VIDEO_URL).create(SaadaVimeoService.class);
			for (File file : videoMedia) {


				// Incremented before the upload, so the counter reads 1/3 while the first of three
				// files is sending.
				currentFile++;
				publishProgress();

				UploadData data = new UploadData(file.getName(), "tus", file.length());
				try {

					Response<VideoSpaceData> uploadSpaceResponse = vimeoService.requestVideoSpace(data).execute();

					if (uploadSpaceResponse != null && uploadSpaceResponse.code() >= 200) {
						// success
						VideoSpaceData videoSpace = uploadSpaceResponse.body();
						if (videoSpace != null) {
							// ProgressRequestBody reports percentages back through this task's
							// onProgressUpdate(int).
							ProgressRequestBody videoBody = new ProgressRequestBody(file, this);
							Response<ResponseBody> uploadResponse = vimeoService.uploadVideo(videoSpace.getUpload().getUpload_link(), videoBody).execute();
							if (uploadResponse.isSuccessful()) {
								videoURLList.add(videoSpace.link);
							} else {

								uploadFailedMessage = "Video Uploading failed";
								return videoURLList;
							}
						} else {
							uploadFailedMessage = "Unable to request server for video space";
							return videoURLList;
						}

					} else {
						uploadFailedMessage = "Unable to connect to connect to server";
						return videoURLList;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A network error also ends the loop, leaving a short list that doInBackground
					// treats as failure.
					return videoURLList;
				}
			}
		}
		return videoURLList;
	}

	private List<UploadResponse> uploadImages(List<ImageItem> imageList){

		List<UploadResponse> imageAddResponses = new ArrayList<>();

		if(imageList!=null && !imageList.isEmpty()) {

			uploadTitle = "Submitting Idea";
			uploadStatus = "Uploading Images";
			// upload images
			totalFileCount = imageList.size();
			publishProgress();
			// Reset because the video stage has already advanced currentFile, so the images count
			// from 1 again.
			currentFile = 0;
			List<File> files = new ArrayList<>();

			// call compressor library
			for (ImageItem imageItem : imageList) {
				// Compression runs only when getAllowCompression is non-zero. If Compressor
				// throws, the original file is uploaded instead, so a failed compression does not
				// fail the post.
				if (imageItem.getAllowCompression() == 0) {
					files.add(imageItem.getFile());
				} else {
					// compress image file vefore adding to list
					try {
						files.add(new Compressor(mContext).compressToFile(imageItem.getFile()));
					} catch (IOException e) {
						e.printStackTrace();
						UIHandlers.shortToast(mContext, "Compression failed - " + e.getMessage());
						files.add(imageItem.getFile());
					}
				}
			}

			for (File file : files) {
				currentFile++;
				publishProgress();
				// Here each percentage goes straight to publishProgress and reaches
				// onProgressUpdate(Integer...) on the UI thread.
				ProgressRequestBody uploadFile = new ProgressRequestBody(file, progress -> publishProgress(progress));
				// MultipartBody.Part is used to send also the actual file name
				MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), uploadFile);
				Call<APIResponseSingle<UploadResponse>> uploadResponseCall = RestClient.getApiService(mContext).uploadIdeaImage(body);
				APIResponseSingle<UploadResponse> response;
				try {
					response = uploadResponseCall.execute().body();
					// A response without data is skipped rather than ending the loop. The count
					// still comes out short, so the task fails after all images have been tried.
					if (response != null && response.getData() != null) {
						imageAddResponses.add(response.getData());
					}
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailedMessage = "Image upload Failed";
					return imageAddResponses;
				}
				Log.d(TAG, new Gson().toJson(response));

			}
		}
			return imageAddResponses;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Exceptions while updating the dialog views are shown as a short toast instead of being
		// thrown.
		try {
			super.onProgressUpdate(values);
			// Image uploads publish their percentage; a call without values keeps the last one.
			if (values.length > 0) uploadProgress = values[0];
			setDialogTitle(uploadTitle);
			setUploadStatus(uploadStatus);
			setProgress(uploadProgress);
			setUploadCount(currentFile, totalFileCount);
		} catch (Exception e) {
			UIHandlers.shortToast(mContext, e.getMessage());
		}
	}

	/**
	 * Callback for video uploads. The percentage is stored in uploadProgress, and the next
	 * publishProgress call shows it on the dialog.
	 */
	@Override
	public void onProgressUpdate(int percentage) {
		Log.d("vimeo", String.valueOf(percentage));
		setProgress(uploadProgress);
		uploadProgress = percentage;
	}

	private  boolean isVideoUploadSucces = false;
	private boolean isImageUploadSuccess = false;

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// save idea online
		if(!success){
			dialog.dismiss();
			showResultDialog(RESULT_FAILED);
		}else{
			if(isVideoUploadSucces && isImageUploadSuccess) {
				// All uploads success, proceed to postIdea
				boolean hasAbusiveWords = (StringUtil.hasAbusiveWords(mContext, idea.getTitle()) || StringUtil.hasAbusiveWords(mContext, idea.getDescription()));
				if(hasAbusiveWords)
					idea.setFlagged(hasAbusiveWords);

				// postIdea completes through its callback, so the progress dialog stays open until
				// then. On error only a toast is shown, no result dialog appears, and the activity
				// stays open.
				SaadaAPI.postIdea(mContext, idea, new IDataResponse<Integer>() {
					@Override
					public void onSuccess(Integer data) {
						dialog.dismiss();
						if (hasAbusiveWords) {
							UIHandlers.longToast(mContext, ServerConfig.getAbusiveWordDisplayMessage(mContext));
						}
						showResultDialog(RESULT_SUCCESS);
					}

					@Override
					public void onError(APIResponse apiResponse) {
						dialog.dismiss();

						UIHandlers.shortToast(mContext, apiResponse.getDescription());
					}
				});
			}else{

				dialog.dismiss();
				showResultDialog(RESULT_FAILED);
			}

		}
	}

	public void  setProgress(int progress){
		progressBar.setProgress(progress);
		txtProgress.setText(String.valueOf(progress)+"%");
	}
	public void  setDialogTitle(String title){
		dialogTitle.setText(title);
	}
	/**
	 * For example, currentFile 2 and max 5 show 2/5.
	 */
	public void  setUploadCount(int currentFile, int max){
		uploadCount.setText(String.valueOf(currentFile)+"/"+String.valueOf(max));
	}
	public void  setUploadStatus(String uploadStatus){
		dialogUploadStatus.setText(uploadStatus);
	}

	/**
	 * Builds a dialog for RESULT_SUCCESS or RESULT_FAILED. Closing a success dialog sets result
	 * code 1005 on the host activity and finishes it; closing a failure dialog leaves the screen
	 * open.
	 */
	public void showResultDialog(int result_type){
		Dialog resultDialog = new Dialog(mContext);
		resultDialog.setContentView(R.layout.dialog_result_layout);
		resultDialog.setCancelable(true);
		TextView title = resultDialog.findViewById(R.id.dialog_title);
		TextView message = resultDialog.findViewById(R.id.dialog_message);
		ImageButton cancelButton = resultDialog.findViewById(R.id.btn_dialog_cancel);
		ImageView icon = resultDialog.findViewById(R.id.dialog_icon);
		switch (result_type){
			case RESULT_SUCCESS:

				title.setText("Success!");
				message.setText("Idea submitted successfully");
				icon.setImageResource(R.drawable.ic_check_circle_green_24dp);
				cancelButton.setOnClickListener((v)->{
					resultDialog.dismiss();
				});
				break;
			case RESULT_FAILED:
				//show error
				title.setText("Failed!");
				message.setText("Your upload failed midway, please retry again.");
				icon.setImageResource(R.drawable.ic_cancel_grey_24dp);
				cancelButton.setOnClickListener((v)->{
					resultDialog.dismiss();
				});
				break;
		}

		resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(result_type==RESULT_SUCCESS){
					// The cast requires mContext to be an Activity. With any other context, the
					// exception is printed and the screen stays.
					try {
						((Activity)mContext).setResult(1005);
						((Activity) mContext).finish();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		resultDialog.show();
	}

	/**
	 * cancel(true) asks AsyncTask to interrupt doInBackground. A cancelled task never receives
	 * onPostExecute, so no result dialog appears.
	 */
	public void  cancelPost(){
		cancel(true);
		dialog.dismiss();
	}

}
