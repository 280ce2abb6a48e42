/*
 * Supplies list rows for transaction records: each row shows a record's content, creation time and
 * fee with a 元 suffix, and an inflated row is reused through a ViewHolder kept as the view's tag.
 */
package com.jalnetor.qingcheshulu.modules.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.TransactionDetails;

import java.util.List;

public class AdapterTransactionDetails extends BaseAdapter {

    private Context mContext;
	private List<TransactionDetails> listTransactionDetails;

    public AdapterTransactionDetails(Context context, List<TransactionDetails> listTransactionDetails) {
        mContext = context;
        this.listTransactionDetails = listTransactionDetails;
    }

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return listTransactionDetails == null ? 0 : listTransactionDetails.size();
	}

	@Override
	public TransactionDetails getItem(int position) {

		return listTransactionDetails.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Only a fresh row pays for inflation and the three findViewById lookups; a recycled row
		// gets its holder back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_details, null);

			viewHolder.content = (TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.transactionDate = (TextView) convertView.findViewById(R.id.transaction_date_tv);
			viewHolder.amountMoney = (TextView) convertView.findViewById(R.id.amount_money_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TransactionDetails transactionDetails = getItem(position);
		viewHolder.content.setText(transactionDetails.getContent());
		viewHolder.transactionDate.setText(transactionDetails.createTime);
		// The fee is printed as-is with 元 appended, e.g. a fee printing as 12.5 shows as "12.5元".
		viewHolder.amountMoney.setText(transactionDetails.fee + "元");

		return convertView;
	}

	static class ViewHolder {
		TextView content;
		TextView transactionDate;
		TextView amountMoney;
	}
}
