/*
 * Fills the share sheet's grid with one button per PlatformBean, showing its name with its icon
 * above, and forwards a tap to ShareManage.share with that item's platform. The list is the one
 * built in ShareManage.show, held by reference.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.MyViewHolder> {
    Context mContext;
    List<PlatformBean> mSHAREMediaList;
    ShareManage mManager;

    public ShareRecyclerAdapter(Context context, List<PlatformBean> SHAREMediaList, ShareManage manager) {
        mContext = context;
        mSHAREMediaList = SHAREMediaList;
        mManager = manager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.mButton.setText(mSHAREMediaList.get(position).getPlatformName());
        Drawable drawable = ContextCompat.getDrawable(mContext, mSHAREMediaList.get(position).getPlatformIcon());
        // The icon is drawn above the text at its own size.
        holder.mButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; show builds the list once and does not
                // change it, so it still names the tapped item.
                mManager.share(mSHAREMediaList.get(position).getPlatform());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSHAREMediaList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Button mButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.mBtn);
        }
    }
}
