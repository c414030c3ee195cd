/*
 * Pages through membership offers in a ViewPager, inflating one page per offer and wiring its
 * button back to a listener. Views are created in instantiateItem, used directly as the page keys
 * checked by isViewFromObject, and removed again in destroyItem.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.ProMembershipModel;

import java.util.List;

public class ProMembershipPagerAdapter extends PagerAdapter {

    private List<ProMembershipModel> memberships;
    private Context context;
    private LayoutInflater inflater;
    private MembershipListener listener;

    public interface MembershipListener {
        void onMembershipSelected(int index, ProMembershipModel membership);
        void onPurchase(String skuId, String type);
    }

    public ProMembershipPagerAdapter(List<ProMembershipModel> memberships, Context context, MembershipListener listener) {
        this.memberships = memberships;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return memberships.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pro_membership_item, container, false);

        ProMembershipModel membership = memberships.get(position);
        bindMembership(view, position, membership);

        // Returning the view itself as the key is what lets the equality test in isViewFromObject
        // match it to its page.
        container.addView(view, 0);
        return view;
    }

    private void bindMembership(View container, int position, ProMembershipModel membership) {
        TextView titleView = (TextView) container.findViewById(R.id.tv_title);
        TextView priceView = (TextView) container.findViewById(R.id.tv_price);
        TextView durationView = (TextView) container.findViewById(R.id.tv_duration);

        titleView.setText(membership.getTitle());
        priceView.setText(membership.getPrice());
        durationView.setText(membership.getDuration());

        Button purchaseButton = (Button) container.findViewById(R.id.btn_purchase);
        purchaseButton.setText(membership.getButtonTitle());
        purchaseButton.setTag(position);
        // The first page's button starts a purchase with that offer's SKU id and type; the button
        // on every other page only reports the selection with its index.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position and membership are captured by the click handler, so each page keeps
                // the offer it was built with.
                if(position == 0) {
                    listener.onPurchase(membership.getSkuId(), membership.getType());
                } else {
                    listener.onMembershipSelected(position, membership);
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object received is the view returned by instantiateItem, so removing it undoes the
        // earlier addView.
        container.removeView((View) object);
    }
}
