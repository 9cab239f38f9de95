/*
 * Two-entry menu popup sized to its content: tapping the bind entry reports index 0 and the join
 * entry index 1 to an optional OnMenuSelectListener, and any tap then closes the popup. If no
 * listener is set through setMenuListener, taps only close the menu.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;

public class MainMenuPop extends BasePop implements View.OnClickListener {

    @BindView(R.id.tv_bind)
    TextView tvBind;
    @BindView(R.id.tv_join)
    TextView tvJoin;

    private OnMenuSelectListener menuListener;

    public MainMenuPop(Context context) {
        super(context);
        setupPopup(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_mainmenu;
    }

    @Override
    protected void initViews() {
        tvBind.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    public void setMenuListener(OnMenuSelectListener menuListener) {
        // A later call replaces the earlier listener; passing null stops reporting.
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind:
                if(menuListener!=null){
                    menuListener.onMenuSelected(0);
                }
                break;
            case R.id.tv_join:
                if(menuListener!=null){
                    menuListener.onMenuSelected(1);
                }
                break;
        }

        // Runs for every click this class receives, including ids that match neither case.
        dismiss();
    }

    public interface OnMenuSelectListener{
        void onMenuSelected(int index);
    }
}
