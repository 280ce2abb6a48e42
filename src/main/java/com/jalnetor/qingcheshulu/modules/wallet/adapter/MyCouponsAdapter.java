/*
 * Adapter for a list of coupons: each row shows the coupon's denomination followed by 元, and rows
 * are recycled by keeping their looked-up views in a ViewHolder stored as the view's tag.
 */
package com.jalnetor.qingcheshulu.modules.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Coupons;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter{
	private Context mContext;
	private List<Coupons> listCoupons;

	public MyCouponsAdapter(Context context,List<Coupons> listCoupons) {
		mContext = context;
		this.listCoupons = listCoupons;
	}

	@Override
	public int getCount() {
		// A null coupon list counts as zero rows.
		return listCoupons == null ? 0 : listCoupons.size();
	}

	@Override
	public Coupons getItem(int position) {
		return listCoupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row is inflated and its views found once; later passes over a recycled row read
		// the holder from the tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupons, null);

			viewHolder.share = (TextView) convertView.findViewById(R.id.coupons_share_tv);
			viewHolder.coupons_money_tv = (TextView) convertView.findViewById(R.id.coupons_money_tv);
			viewHolder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_coupons);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Coupons coupons = getItem(position);
		// The denomination is printed as-is, e.g. 10 shows as "10元".
		viewHolder.coupons_money_tv.setText(coupons.denomination+"元");
		return convertView;
	}

	static class ViewHolder {
		TextView share;
		TextView coupons_money_tv;
		LinearLayout selectLayout;
	}
}
