/*
 * Shows the media picked for a new post as thumbnails loaded from each UploadItem's URI, each with
 * a delete button. A press passes the row's adapter position to the DeleteOnClick listener given
 * to the constructor. The adapter never edits its own list, so any removal and change notification
 * happen outside it.
 */
package com.dravivo.carrefour.innovation;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.UploadItem;
import com.dravivo.carrefour.util.GlideUtil;

import java.util.ArrayList;

public class PostMediaAdapter extends RecyclerView.Adapter<PostMediaAdapter.ViewHolder> {



	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView thumb;
		ImageButton delete;

		public ViewHolder(View itemView) {
			super(itemView);
			thumb = itemView.findViewById(R.id.iv_media_thumbnail);
			delete = itemView.findViewById(R.id.btn_media_delete);
			delete.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is still
			// pending, so handleClick may receive -1.
			onClick.handleClick(getAdapterPosition());
		}
	}


	private ArrayList<UploadItem> uploadItemArrayList;
	private Context context;
	/**
	 * Static so that the static ViewHolder can reach it. Every holder therefore calls the listener
	 * of the most recently constructed adapter.
	 */
	private static DeleteOnClick onClick;
	public PostMediaAdapter(ArrayList<UploadItem> uploadItemArrayList, Context context, DeleteOnClick onClick) {
		this.uploadItemArrayList = uploadItemArrayList;
		this.context = context;
		this.onClick = onClick;
	}

	@NonNull
	@Override
	public PostMediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.post_media_item, parent, false);

		return new PostMediaAdapter.ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull PostMediaAdapter.ViewHolder holder, int position) {
		Uri mediaUri = uploadItemArrayList.get(position).getUri();
		if(GlideUtil.isValidContextForGlide(context)) {
			// thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
			// loads.
			Glide.with(context)
					.load(mediaUri)
					.thumbnail(0.1f)
					.into(holder.thumb);
		}

	}

	@Override
	public int getItemCount() {
		return uploadItemArrayList ==null ? 0: uploadItemArrayList.size();
	}

	public interface DeleteOnClick{
		void handleClick(int pos);
	}


}
