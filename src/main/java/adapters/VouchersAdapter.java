/*
 * Binds vouchers to a RecyclerView, each row showing a title, description and an image loaded by
 * Ion from the voucher image's URL. One layout serves every entry and rows have no click handling.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

import models.Voucher;

import mt.org.ksu.ksu.R;

public class VouchersAdapter extends RecyclerView.Adapter<VouchersAdapter.VoucherViewHolder> {

    /**
     * Kept as passed in; its size is the item count and its order the row order.
     */
    List<Voucher> voucherList;

    public VouchersAdapter(List<Voucher> voucherList) {
        this.voucherList = voucherList;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_item, parent, false);
        return new VoucherViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
    // Each voucher needs a non-null image, since its URL is read directly for every row.
    Voucher voucher = voucherList.get(position);
        holder.voucherTitle.setText(voucher.getTitle());
        holder.voucherDescription.setText(voucher.getDescription());
        // The placeholder colour fills the image view until this voucher's image has loaded, so a
        // recycled row does not keep showing an earlier picture.
        Ion.with(holder.voucherImage)
                .placeholder(R.color.card_placeholder)
                .load(voucher.getImage().getUrl());
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }

    public class VoucherViewHolder extends RecyclerView.ViewHolder {

        TextView voucherTitle;
        TextView voucherDescription;
        ImageView voucherImage;

        public VoucherViewHolder(View v) {
            super(v);

            voucherTitle = (TextView) v.findViewById(R.id.voucher_title);
            voucherDescription = (TextView) v.findViewById(R.id.voucher_description);
            voucherImage = (ImageView) v.findViewById(R.id.voucher_image);
        }
    }
}
