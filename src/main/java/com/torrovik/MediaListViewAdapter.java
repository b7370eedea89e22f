/*
 * Fills list rows from DataCenter items: each row is inflated from the given layout, its image is
 * loaded by URL through Universal Image Loader with disc caching, and the title and subtitle are
 * set. The ok and state markers are shown when their values are "1".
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

public class MediaListViewAdapter extends ArrayAdapter<DataCenter> 
{
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private int resourceId=0;
	
 	public MediaListViewAdapter(Context _context, int _resource, List<DataCenter> _object) 
	{
		// 0 is passed because getView inflates resourceId itself.
		super(_context, 0, _object);
		
		// Initializes the shared ImageLoader with default settings each time an adapter is built.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
		
		this.resourceId=_resource;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(); 
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated on every call instead of reusing convertView, so marker visibility
		// always starts from the layout's default.
		View myView = inflater.inflate(resourceId, parent, false);
		
		ImageView imageViewImage=(ImageView) myView.findViewById(R.id.media_image);
		TextView textTitle=(TextView) myView.findViewById(R.id.media_title);
		TextView textSub=(TextView) myView.findViewById(R.id.media_sub);
		
		ImageView imageViewOk=(ImageView) myView.findViewById(R.id.media_ok);
		ImageView imageViewState=(ImageView) myView.findViewById(R.id.media_state);
				
		DataCenter dataCenter = getItem(position);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		
		imageLoader.displayImage(dataCenter.getImage(), imageViewImage, options);
		
		textTitle.setText(dataCenter.getTitle());
		textSub.setText(dataCenter.getSub());

		// Markers are only ever made visible here; their hidden state comes from the inflated
		// layout.
		if(dataCenter.getOk().equals("1"))
		{
			imageViewOk.setVisibility(View.VISIBLE);
		}

		if(dataCenter.getState().equals("1"))
		{
			imageViewState.setVisibility(View.VISIBLE);
		}	
		
		return myView;
	} 
}
