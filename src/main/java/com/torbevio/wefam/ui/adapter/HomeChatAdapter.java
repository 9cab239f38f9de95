/*
 * Binds one group-chat row on the home list. The header shows the group's first member and the
 * member count. Below it, up to three avatar slots are filled with the group's devices first and
 * then with other members. Two message labels get matching side margins, computed once from the
 * measured row width and then reused. A row click goes to the listener set through
 * setClickListener.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.interfaces.ItemSelectListener;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from layout item_chat_home. The parent CommonAdapter calls convert for each visible
 * position.
 */
public class HomeChatAdapter extends CommonAdapter<GroupBean> {
    /**
     * Side margin for the two message labels. It stays 0 until the first row has been laid out and
     * measured, and it is then shared by every row.
     */
    private int itemMargin;
    private ItemSelectListener<GroupBean> clickListener;

    public HomeChatAdapter(Context context, ArrayList<GroupBean> groupBeans) {
        super(context, R.layout.item_chat_home, groupBeans);
    }

    private void notifyItemClick(GroupBean groupBean, int position, View view) {
        if (clickListener != null) {
            clickListener.onItemSelected(groupBean, position);
        }
    }

    /**
     * The R.id.ref tag on the first message label marks a row view whose margins are already
     * applied, so recycled views skip this step.
     */
    @Override
    protected void convert(ViewHolder viewHolder, GroupBean groupBean, int position) {

        TextView tvDisplayMessage = viewHolder.getView(R.id.tv_chat_display_message);
        if (tvDisplayMessage.getTag(R.id.ref) == null) {
            // No margin is known yet, so the row is measured once layout finishes, because widths
            // are still 0 while binding.
            if (itemMargin == 0) {

                //动态计算分隔间距
                View llContent = viewHolder.getView(R.id.ll_chat_item_home);
                ViewTreeObserver vto = llContent.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = llContent.getViewTreeObserver();
                        // The listener removes itself first, so it runs once per request and not
                        // on every later layout pass.
                        obs.removeOnGlobalLayoutListener(this);

                        int contentWidth = llContent.getWidth();
                        ImageView ivMessageImg1 = viewHolder.getView(R.id.iv_chat_message);
                        int childWidth = ivMessageImg1.getWidth();
                        // Splits the space left after three avatar images into eight parts. For
                        // example, a content width of 1080 and an image width of 200 give (1080 -
                        // 600) / 8 = 60 px.
                        itemMargin = (int) (((contentWidth * 1.0f) - (childWidth * 3)) / 8.0f);
                        applyMargins(viewHolder);
                    }
                });
            } else {
                applyMargins(viewHolder);
            }
        }
        ArrayList<GroupMemberBean> memberBeans = groupBean.groupMemberBeans;

        // Returns before the header, avatars or click listener are set for this row.
        if (memberBeans == null || memberBeans.isEmpty()) {
            AppLog.logError("数据异常");
            return;
        }
        bindGroupHeader(viewHolder, groupBean, memberBeans);
        bindAvatars(viewHolder, groupBean, memberBeans, position);

    }

    /**
     * Applies the margin to the left of the first label and the right of the second label. It then
     * tags the first label so later binds of this view skip it.
     */
    private void applyMargins(ViewHolder viewHolder) {
        TextView tvDisplayMessage = viewHolder.getView(R.id.tv_chat_display_message);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvDisplayMessage.getLayoutParams();
        layoutParams.leftMargin = itemMargin;
        tvDisplayMessage.setLayoutParams(layoutParams);
        TextView tvDisplayMessage2 = viewHolder.getView(R.id.tv_chat_display_message2);
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) tvDisplayMessage2.getLayoutParams();
        layoutParams2.rightMargin = itemMargin;
        tvDisplayMessage2.setLayoutParams(layoutParams2);
        tvDisplayMessage.setTag(R.id.ref, itemMargin);
    }

    private void bindGroupHeader(ViewHolder viewHolder, GroupBean groupBean, ArrayList<GroupMemberBean> memberBeans) {
        GroupMemberBean firstMember = memberBeans.get(0);
        CommonUtils.loadUrlWithDefault(viewHolder.getView(R.id.iv_chat_img), firstMember.imageUrl);
        viewHolder.setText(R.id.tv_chat_title, firstMember.name);
        int memberCount = memberBeans.size();
        // For example, group "Home" with 4 members shows "Home (4)".
        viewHolder.setText(R.id.tv_group_name, String.format(Locale.getDefault(), "%s (%d)", groupBean.name, memberCount));
    }

    /**
     * Fills up to three avatar slots in order: first the group's devices, at most three, then the
     * members from index 1 on that are not devices. Member 0 is skipped because the header already
     * shows it.
     */
    private void bindAvatars(ViewHolder viewHolder, GroupBean groupBean, ArrayList<GroupMemberBean> memberBeans, int position) {
        ArrayList<Object> objects = new ArrayList<>(3);
        ArrayList<DeviceBean> deviceBeans = groupBean.deviceBeans;

        if (deviceBeans != null) {
            List<DeviceBean> devices = (deviceBeans.size() > 3) ? deviceBeans.subList(0, 3) : deviceBeans;
            objects.addAll(devices);
        }

        // This is the number of slots still free after devices. It is 0 when three or more devices
        // exist, and then no members are added.
        int deviceSize = 3 - objects.size();

        if (deviceSize > 0) {
            // Example: with 1 device and members [A, B(device), C, D], the slots hold the device,
            // C and D.
            for (int i = 1; i < memberBeans.size(); i++) {
                GroupMemberBean item = memberBeans.get(i);
                if (!item.isDevice) {
                    objects.add(item);
                    if (objects.size() >= 3) {
                        break;
                    }
                }
            }
        }

        ImageView ivMessageImg1 = viewHolder.getView(R.id.iv_chat_message);
        ImageView ivMessageImg2 = viewHolder.getView(R.id.iv_chat_message2);
        ImageView ivMessageImg3 = viewHolder.getView(R.id.iv_chat_message3);
        TextView tvDeviceName1 = viewHolder.getView(R.id.tv_chat_device_name);
        TextView tvDeviceName2 = viewHolder.getView(R.id.tv_chat_device_name2);
        TextView tvDeviceName3 = viewHolder.getView(R.id.tv_chat_device_name3);

        // Slots without an item are set INVISIBLE rather than GONE, so the layout keeps its
        // three-column spacing. Slots that are filled are made visible again by bindAvatar, since
        // recycled views may have been hidden.
        switch (objects.size()) {
            case 0:
                ivMessageImg1.setVisibility(View.INVISIBLE);
                ivMessageImg2.setVisibility(View.INVISIBLE);
                ivMessageImg3.setVisibility(View.INVISIBLE);
                tvDeviceName1.setVisibility(View.INVISIBLE);
                tvDeviceName2.setVisibility(View.INVISIBLE);
                tvDeviceName3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                bindAvatar(objects, ivMessageImg1, tvDeviceName1, 0);
                ivMessageImg2.setVisibility(View.INVISIBLE);
                ivMessageImg3.setVisibility(View.INVISIBLE);
                tvDeviceName2.setVisibility(View.INVISIBLE);
                tvDeviceName3.setVisibility(View.INVISIBLE);
                break;
            default:
                bindAvatar(objects, ivMessageImg1, tvDeviceName1, 0);
                bindAvatar(objects, ivMessageImg2, tvDeviceName2, 1);
                if (objects.size() == 2) {
                    ivMessageImg3.setVisibility(View.INVISIBLE);
                    tvDeviceName3.setVisibility(View.INVISIBLE);
                } else {
                    bindAvatar(objects, ivMessageImg3, tvDeviceName3, 2);
                }
                break;
        }

        // The click listener is replaced on each bind, so it always reports the group and position
        // of the current bind.
        viewHolder.getConvertView().setOnClickListener(v -> notifyItemClick(groupBean, position, v));
    }

    /**
     * The list holds only DeviceBean and GroupMemberBean entries, so anything that is not a device
     * is cast to a member.
     */
    private void bindAvatar(ArrayList<Object> items, ImageView imageView, TextView textView, int index) {
        Object obj = items.get(index);
        String title = null;
        if (obj instanceof DeviceBean) {
            DeviceBean bean = (DeviceBean) obj;
            CommonUtils.loadUrlWithDefault(imageView, bean.iconUrl);
            // Falls back to the IMEI when the device name is null or empty. Members fall back to
            // their phone number in the same way.
            title = TextUtils.isEmpty(bean.name) ? bean.imei : bean.name;
        } else {
            GroupMemberBean bean = (GroupMemberBean) obj;
            CommonUtils.loadUrlWithDefault(imageView, bean.imageUrl);
            title = TextUtils.isEmpty(bean.name) ? bean.phone : bean.name;
        }

        textView.setText(title);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    public void setClickListener(ItemSelectListener<GroupBean> clickListener) {
        this.clickListener = clickListener;
    }
}
