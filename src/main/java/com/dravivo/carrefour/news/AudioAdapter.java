/*
 * Binds each Media item to a row of the item_pdf_list layout, showing a fixed audio icon and a
 * name taken from the item's media path.
 */
package com.dravivo.carrefour.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Media;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {
    private ArrayList<Media> mediaList;

    private  LayoutInflater inflater;

    public AudioAdapter(Context ctx, ArrayList<Media> mediaList){

        inflater = LayoutInflater.from(ctx);
        this.mediaList = mediaList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pdf_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The name is the second '/'-separated part of the path, trimmed: 'audio/ talk.mp3' shows
        // 'talk.mp3', and 'a/b/c.mp3' shows 'b'. The path needs at least one '/' so that parts[1]
        // exists.
        String[] parts = mediaList.get(position).getMediaPath().split("/");
        holder.iv.setImageResource(R.drawable.ic_audiofile_new);
        holder.fileName.setText(parts[1].trim());
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView iv;
        TextView fileName;
        public MyViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
        }
    }
}
