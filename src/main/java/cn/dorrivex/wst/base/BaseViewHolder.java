/*
 * Inflates a layout, tags the view with this holder so it can be recovered from the view, then
 * injects annotated fields from that view.
 */
package cn.dorrivex.wst.base;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.ViewUtils;

import java.io.Serializable;

public class BaseViewHolder implements Serializable{
	
	public View itemView;
	
	public BaseViewHolder(Context context, int layoutId){
		itemView = View.inflate(context, layoutId, null);
		itemView.setTag(this);
		ViewUtils.inject(this, itemView);
	}
	
	public View getItemView(){
		
		return itemView;
	}
}
