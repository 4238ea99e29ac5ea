/*
 * Fills a list of redeemable rewards, showing the first reward of each entry with its name,
 * description, point cost and thumbnail. Rows whose cost exceeds the user's total credits are
 * disabled, dimmed and shown with a lock icon. The credits are read once, in the constructor, into
 * a static field that all instances share, so a later balance change shows only after a new
 * adapter is built. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package com.ak.app.gyukaku.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;

public class RedeemableAdapter extends BaseAdapter {

	/**
	 * Static, so every instance compares against the value read by the most recently constructed
	 * adapter.
	 */
	public static float userPoints = 0;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<RedeemableList> items;
	private ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;
	/**
	 * Holds the holder of the row currently being bound; each getView call reassigns it.
	 */
	ViewHolder holder;

	public RedeemableAdapter(ArrayList<RedeemableList> items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The session user's total credits string is parsed into a float once, here.
		userPoints = (float)AppUtils.parseAmount(AppSession.getInstance().getUser().getTotalCredits());
		imageLoader = ImageLoader.getInstance();

		// The thumbnails are cached in memory and on disk, and the default icon is shown while an
		// image loads and when it fails.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.cacheOnDisk(true).build();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public int getCount() {
		// A null list makes size() throw, and the catch turns that into a count of 0.
		try {
			return this.items.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public RedeemableList getEntry(int position) {
		// An out-of-range position or a null list yields null instead of throwing.
		try {
			return this.items.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already carries its holder in its tag, which the ViewHolder constructor
		// set.
		if (v != null) {
			holder = (ViewHolder) v.getTag();
		} else {
			v = inflater.inflate(R.layout.item_redeemable, null);
			holder = new ViewHolder(v);
		}

		RedeemableList redeemableList = getEntry(position);

		// Only the first reward of each entry is read, so an entry with an empty reward list
		// throws here.
		String rewardName = getEntry(position).getRewards().get(0).getName();
		String rewardDesc = getEntry(position).getRewards().get(0).getDescription();
		String rewardPoints = getEntry(position).getRewards().get(0).getMaxPoints();

		holder.nameView.setText(rewardName);
		holder.descriptionView.setText(rewardDesc);
		holder.amountView.setText(rewardPoints);
		
		holder.arrowIcon.setTag(position);

		imageLoader.displayImage(redeemableList.getRewards().get(0).getThumbImage(), holder.imageView, displayOptions);

		// Rewards the user has enough points for are shown unlocked
		if (Float.parseFloat(redeemableList.getRewards().get(0).getMaxPoints()) <= userPoints) {
			// The comparison is <=, so a cost equal to the balance also unlocks. For example, with
			// 200 credits a cost of "150" or "200" is enabled and "250" is locked.
			v.setEnabled(true);
			holder.lockedIcon.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(Color.parseColor("#ed1c24"));
			holder.descriptionView.setTextColor(Color.parseColor("#0a0010"));
		}
		else {
			// A locked row swaps the thumbnail and arrow for the lock icon, and uses a color with
			// alpha 0x89 to dim both texts.
			v.setEnabled(false);
			holder.lockedIcon.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.GONE);
			holder.nameView.setTextColor(Color.parseColor("#890a0010"));
			holder.descriptionView.setTextColor(Color.parseColor("#890a0010"));
		}

		return v;
	}
	
	/**
	 * Looks up the six row views once and attaches itself to the row as its tag. getView relies on
	 * that tag when a view is recycled.
	 */
	protected class ViewHolder {
		private TextView nameView;
		private TextView descriptionView;
		private TextView amountView;
		private ImageView lockedIcon;
		private ImageView imageView;
		private ImageView arrowIcon;
		
		public ViewHolder(View v) {
			this.nameView = (TextView) v.findViewById(R.id.tv_redeem_name);
			this.descriptionView = (TextView) v.findViewById(R.id.tv_redeem_description);
			this.amountView = (TextView) v.findViewById(R.id.tv_redeem_amount);
			this.lockedIcon = (ImageView) v.findViewById(R.id.img_item_locked);
			this.imageView = (ImageView) v.findViewById(R.id.iv_redeem_img);
			this.arrowIcon = (ImageView) v.findViewById(R.id.arrow_icon);
			v.setTag(this);
		}
	}
}
