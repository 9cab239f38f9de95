/*
 * Shows a four-column grid of avatar images fetched from the server and returns the one the user
 * confirms. initViews sets up the grid, its spacing and an adapter over avatarList, and
 * loadAvatars then fills that list from a GET request whose type parameter is group or personal.
 * Tapping an image records it in selectedIcon and opens DefaultIconActivity with request code
 * 4097. Only when that screen reports RESULT_OK does this activity hand selectedIcon back to its
 * caller under the img_res extra and finish.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.builder.GetRequestBuilder;
import app.net.builder.RequestBuilder;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectIconActivity extends BaseActivity {
    /**
     * Shared by the adapter and the network callback. The adapter is built over this same list, so
     * items are added in place and then announced with notifyDataSetChanged.
     */
    private ArrayList<String> avatarList;
    /**
     * Set on each tap, before the confirmation screen opens, and read when that screen's result
     * arrives; it holds the last icon tapped.
     */
    private String selectedIcon;

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_icon;
    }

    /**
     * The flag travels as the is_set_group_icon extra and picks the avatar set; the result comes
     * back to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity context, int requestCode, boolean isSetGroupIcon) {
        Intent intent = new Intent(context, SelectIconActivity.class);
        intent.putExtra("is_set_group_icon", isSetGroupIcon);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.intro_icon);
        boolean isSetGroupIcon = getIntent().getBooleanExtra("is_set_group_icon", false);

        rvList.setHasFixedSize(true);
        final int columnCount = 4;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        rvList.setLayoutManager(layoutManager);
        // spare horizontal space per column, shared out as gaps between items
        final int itemWidth = (DisplayUtils.screenWidth - DisplayUtils.dpToPx(280.0F)) / layoutManager.getSpanCount();
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                int spanCount = layoutManager.getSpanCount();
                int spanIndex = itemPosition % spanCount;
                // For example, with a 1080 px screen and 280 dp equal to 840 px, itemWidth is 240
                // / 4 = 60. The first column gets 0 left and 60 right, and the last column 60 left
                // and 0 right. The middle columns get left 60 / 4 * 1 = 15 with right 45, and left
                // 30 with right 30. The division runs before the multiplication.
                if (spanIndex == 0) {
                    outRect.left = 0;
                    outRect.right = itemWidth;
                } else if (itemPosition > 0 && (itemPosition + 1) % spanCount == 0) {
                    outRect.left = itemWidth;
                    outRect.right = 0;
                } else {
                    outRect.left = itemWidth / spanCount * spanIndex;
                    outRect.right = itemWidth - outRect.left;
                }
                // Every item, including those in the first row, gets a 16 dp top gap and no bottom
                // gap.
                outRect.top = DisplayUtils.dpToPx(16.0F);
                outRect.bottom = 0;
            }
        });
        avatarList = new ArrayList<>();
        final CommonAdapter<String> adapter = new CommonAdapter<String>(this, R.layout.item_grid_select_icon, avatarList) {
            private void onIconClick(final String icon, final View view) {
                selectedIcon = icon;
                DefaultIconActivity.start(SelectIconActivity.this, view, 4097, icon);
            }

            @Override
            protected void convert(ViewHolder holder, final String icon, int position) {
                RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_avatar);
                CommonUtils.loadUrl(imageView, icon);
                // The listener captures the url bound at this position, so a recycled holder picks
                // up the url of its new position on the next convert.
                holder.setOnClickListener(R.id.iv_avatar, v -> onIconClick(icon, v));
            }
        };
        rvList.setAdapter(adapter);
        loadAvatars(isSetGroupIcon);
    }

    private void loadAvatars(boolean isSetGroupIcon) {
        RequestBuilder builder = HttpManager.newGetBuilder();
        builder.url("http://app-server.example/api/index.php/avata/list");
        GetRequestBuilder getBuilder = (GetRequestBuilder) builder;
        getBuilder.addParam("type", isSetGroupIcon ? "group" : "personal");
        getBuilder.tag(this);
        getBuilder.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jo, int resultCode, String errorMessage) {
                // A resultCode of 0 counts as success; any other code shows the server's message
                // and leaves the grid as it is.
                if (resultCode == 0) {
                    JSONArray array = jo.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); ++i) {
                            String icon = array.optString(i);
                            // Entries that are not http urls are dropped, so the grid can hold
                            // fewer items than the array. If the array is missing or empty,
                            // nothing is added and no refresh happens.
                            if (CommonUtils.isHttpUrl(icon)) {
                                avatarList.add(icon);
                            }
                        }
                        RecyclerView.Adapter adapter = rvList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(errorMessage);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or a confirmation that did not return RESULT_OK, leave
        // this screen open so the user can pick again.
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            Intent icoIntent = new Intent();
            icoIntent.putExtra("img_res", selectedIcon);
            setResult(RESULT_OK, icoIntent);
            finish();
        }
    }
}
