/*
 * Binds a list of DataCenter items to side-menu rows. Each row shows the item's title and an image
 * loaded from its getImage value through Universal Image Loader, with disk caching enabled.
 */
package com.torrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SideListViewAdapter extends ArrayAdapter<DataCenter>{

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int resourceId = 0;

	public SideListViewAdapter(Context context, int resource, List<DataCenter> arrayMedia){
		// The super call gets 0 as its layout because getView inflates the resource id stored here
		// itself.
		super(context, 0, arrayMedia);
		// The shared ImageLoader singleton is initialised with the default configuration every
		// time an adapter is constructed, before getInstance() is kept for getView.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
		resourceId = resource;
		inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	public View getView(int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is never reused, so each visible row
		// comes with its own image request.
		View view = inflater.inflate(resourceId, parent, false);
		ImageView imageViewImage = (ImageView)view.findViewById(R.id.side_image);
		TextView textTitle = (TextView)view.findViewById(R.id.side_title);

		DataCenter dataCenter = getItem(position);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc().build();

		imageLoader.displayImage(dataCenter.getImage(),imageViewImage,options);
		textTitle.setText(dataCenter.getTitle());
		return view;
	}
}
