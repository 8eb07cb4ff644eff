/*
 * Binds a list of Idea posts to feed rows showing the title, like and comment counts, a relative
 * posted time, the author line and an optional cover image or video thumbnail. onCreateViewHolder
 * inflates a row whose child views ViewHolder looks up once, and onBindViewHolder fills them for
 * one position each time a row is shown or recycled. For Vimeo covers, the thumbnail URL comes
 * from an asynchronous Vimeo request and is stored back on the Idea, so later binds pass it
 * straight to loadVideoThumb. The list given to the constructor is kept by reference and read in
 * place.
 */
package com.dravivo.carrefour.innovation;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InnovationListAdapter extends RecyclerView.Adapter<InnovationListAdapter.ViewHolder>{

	/**
	 * Held by reference. getItemCount treats null as empty, and the thumbnail callback uses
	 * indexOf on this list to check whether a late result still belongs to the row.
	 */
	private List<Idea> innovationList;
	private Context context;
	public static final String TAG="SAADA : Idea";

	/**
	 * Caches the row's child views, so binding does no view lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView likes, comments, name, time, title, content;
		ImageView profile;
		ImageView image;
		CheckBox cbLikeCount;
		CardView imageCard;

		public ViewHolder(View view) {
			super(view);
			name =  view.findViewById(R.id.inno_row_user_name);
			time = view.findViewById(R.id.inno_row_time);
			image = view.findViewById(R.id.inno_row_image);
			profile = view.findViewById(R.id.inno_row_user_pic);
			likes = view.findViewById(R.id.inno_row_likes_count);
			comments = view.findViewById(R.id.inno_row_comments_count);
			title = view.findViewById(R.id.inno_row_header);
			content = view.findViewById(R.id.inno_row_text);
			cbLikeCount = view.findViewById(R.id.cb_inno_row_like);
			imageCard = view.findViewById(R.id.inno_row_image_card);
		}
	}


	public InnovationListAdapter(List<Idea> innovationList, Context context) {
		this.innovationList = innovationList;
		this.context = context;
	}

	@NonNull
	@Override
	public InnovationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.innovation_list_row, parent, false);

		return new InnovationListAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull final InnovationListAdapter.ViewHolder holder, int position) {

		final Idea item = innovationList.get(position);

		// Reused for both the profile and the cover URL, each built by putting AppConfig.MEDIA_URL
		// in front of a relative path from the Idea.
		String image_url = "";
		holder.title.setText(item.getTitle());
		holder.likes.setText(String.valueOf(item.getLikeCount()));
		holder.comments.setText(String.valueOf(item.getCommentCount()));
		holder.time.setText(DateUtil.getRelativeTimeSpanDays(item.getPostedDate()));

		// The like box ends up disabled, so it only shows whether the current user liked the idea
		// (any non-zero getMeLiked) and cannot be toggled from the list.
		holder.cbLikeCount.setEnabled(true);
		if(item.getMeLiked() ==0){
			holder.cbLikeCount.setChecked(false);
		}else{
			holder.cbLikeCount.setChecked(true);
		}
		holder.cbLikeCount.setEnabled(false);

		// Anonymous and admin posts show the display name with the placeholder picture. Only other
		// posts show the employee name and their own profile picture.
		if(item.isAnonymousPost()){
			holder.name.setText(item.getUserDisplayName());
			GlideApp.with(context)
					.load(R.drawable.no_pic)
					.circleCrop()
					.into(holder.profile);
		}else{
			if(item.isAdmin() && !item.isAnonymousPost()){
				holder.name.setText(item.getUserDisplayName());
				GlideApp.with(context)
						.load(R.drawable.no_pic)
						.circleCrop()
						.into(holder.profile);
			}else{

				holder.name.setText(item.getEmpName());
				// A null, empty or blank path falls back to the placeholder image.
				if(item.getProfilePic()!=null && !"".equals(item.getProfilePic().trim())) {
					image_url = AppConfig.MEDIA_URL + item.getProfilePic();

					// The signature makes the cache key depend on getPicUpdatedOn. When a user
					// replaces their picture under the same URL, the new timestamp forces a fresh
					// download instead of the cached copy.
					GlideApp.with(context)
							.load(image_url)
							.signature(new ObjectKey("" + item.getPicUpdatedOn()))
							.circleCrop()
							.into(holder.profile);
				}else{
					GlideApp.with(context)
							.load(R.drawable.no_pic)
							.circleCrop()
							.into(holder.profile);
				}
			}
		}


		holder.content.setText(item.getDescription());


		// The Vimeo check comes before the blank check, so a Vimeo link always takes the thumbnail
		// path. Any other non-blank path is loaded as an image, and a null or blank path hides the
		// image card.
		if (item.getCoverImagePath()!=null &&
				StringUtil.isVimeoURL(item.getCoverImagePath())) {
			holder.imageCard.setVisibility(View.VISIBLE);
			//is video
			// get vimeo thumbnail
			if(item.getThumb_url()==null){
				// if no thumb cached; the row shows no earlier row's image meanwhile
				GlideApp.with(context).clear(holder.image);
				SaadaVimeoService vimeoService = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL).create(SaadaVimeoService.class);
				// With no video id, no request is made and the card stays visible with the cleared
				// image.
				if(StringUtil.getVideoId(item.getCoverImagePath())!=null) {
					vimeoService.getThumbnails(StringUtil.getVideoId(item.getCoverImagePath())).enqueue(new Callback<List<VideoThumbBody>>() {
						@Override
						public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
							List<VideoThumbBody> videoThumbs = response.body();
							if(videoThumbs!=null && !videoThumbs.isEmpty()) {
								VideoThumbBody videoThumb = videoThumbs.get(0);
								Log.d("vimeo", videoThumb.getThumbnail_large());
								// Storing the URL on the Idea makes the next bind of this item
								// take the cached branch without another request.
								item.setThumb_url(videoThumb.getThumbnail_large());
								// Drawn only while the row still shows this idea.
								if (holder.getAdapterPosition() == innovationList.indexOf(item))
									loadVideoThumb(item.getThumb_url(), holder.image);
							}else{
								Log.e(TAG, "No thumbnail found for video : "+item.getCoverImagePath());
							}
						}

						@Override
						public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
							Log.e(TAG, "Unable to load video thumbs @ InnovationList");
						}
					});

				}
			}else{
				// already thumb cached
				loadVideoThumb(item.getThumb_url(), holder.image);
			}

		}else if(item.getCoverImagePath()!=null && !"".equals(item.getCoverImagePath().trim())){
			image_url = AppConfig.MEDIA_URL + item.getCoverImagePath();
			holder.imageCard.setVisibility(View.VISIBLE);
			GlideApp.with(context)
					.load(image_url)
					.into(holder.image);

		}else{
			// The visibility is set in every branch because a recycled row keeps whatever
			// visibility its previous bind left.
			holder.imageCard.setVisibility(View.GONE);
		}

	}

	/**
	 * Called both directly and from the network callback, which may run later. The load is skipped
	 * whenever GlideUtil rejects the context.
	 */
	private void loadVideoThumb(String url,ImageView imageView){
		// load thumbnail
		if(GlideUtil.isValidContextForGlide(context)) {
			Glide.with(context)
					.load(url)
					.into(imageView);
		}
	}

	@Override
	public int getItemCount() {
		return innovationList ==null ? 0: innovationList.size();
	}

}
