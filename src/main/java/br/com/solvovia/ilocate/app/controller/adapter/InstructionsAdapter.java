/*
 * Lists video entries, each row showing a thumbnail fetched by the entry's id, a play icon once
 * the thumbnail arrives and a caption for the first two positions. getView resets the row, tags
 * the image with a fresh ThumbListener and starts the image request. ThumbListener applies an
 * answer only while it is still the image's tag, so answers meant for an earlier item of a
 * recycled row are ignored.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.BitmapLruCache;
import br.com.solvovia.ilocate.app.util.RequestHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InstructionsAdapter extends BaseAdapter {

    /**
     * A copy of the constructor's list; null gives an empty adapter, and later changes to the
     * caller's list are not seen.
     */
    private final ArrayList<String> mVideos = new ArrayList<>();


    public InstructionsAdapter(List<String> videos){
        if(videos != null) {
            mVideos.addAll(videos);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return mVideos.size();
    }

    public Object getItem(int position) {
        return mVideos.get(position);
    }


    public View getView(int position, View convertView, ViewGroup v) {

        // A new cache and loader are made on every getView call, on the request queue from
        // RequestHelper.
        BitmapLruCache imageCache = new BitmapLruCache();
        LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each entry is a video id, placed into the thumbnail URL below.
        String video = mVideos.get(position);

        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_video, v, false);
        }


        TextView textView = (TextView) convertView.findViewById(R.id.text);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView play = (ImageView) convertView.findViewById(R.id.play);

        String url = "http://img.youtube.com/vi/"+video+"/0.jpg";
        ImageLoader imageLoader = new ImageLoader(RequestHelper.getDefaultQueue(),imageCache);
        ImageLoader.ImageListener listener = new ThumbListener(image, play);
        // The tag keeps the listener referenced by the image view; a recycled row drops the
        // earlier video's thumbnail, and that video's answer no longer reaches it.
        image.setTag(listener);
        // Clearing the image, background and play icon first keeps a recycled row from showing the
        // previous item's thumbnail while the new one loads.
        image.setImageDrawable(null);
        image.setBackground(null);
        play.setVisibility(View.GONE);
        imageLoader.get(url, listener);

        // Only positions 0 and 1 get a caption; any later position keeps whatever text the
        // inflated or recycled row already had.
        if(position == 0)

            textView.setText(v.getContext().getString(R.string.how_it_works));
        else if(position == 1)
            textView.setText(v.getContext().getString(R.string.using_the_app));

        return convertView;
    }


    private class ThumbListener implements ImageLoader.ImageListener {
        private final ImageView mImageView;
        private final View mIcon;

        public ThumbListener(ImageView imageView, View icon) {
            this.mImageView = imageView;
            this.mIcon = icon;
        }

        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley can call back with a null bitmap before the image loads, so that call changes
            // nothing, nor does an answer for a video this row no longer shows.
            if (response.getBitmap() != null && mImageView.getTag() == this) {

                mImageView.setImageBitmap(response.getBitmap());
                mIcon.setVisibility(View.VISIBLE);
            }
        }

        public void onErrorResponse(VolleyError error) {
            // On failure the row gets a gray background, again only if this listener is still the
            // tag; the play icon stays hidden.
            if (mImageView.getTag() == this)
                mImageView.setBackgroundColor(mImageView.getContext().getResources().getColor(R.color.gray_image));
        }
    }
}
