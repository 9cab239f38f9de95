/*
 * Shows reminders in a RecyclerView, one row each, with a title and an enable checkbox. Each bind
 * wires the checkbox, row click and long press of that row to the reminder it shows. These events
 * are forwarded to an OnRemindActionListener, which is used only when the Context passed in
 * implements it.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.util.AppLog;

import java.util.ArrayList;

public class RemindAdapter extends RecyclerView.Adapter<RemindAdapter.RemindHolder> {
    private ArrayList<RemindBean> reminds;
    private Context context;
    private OnRemindActionListener listener;

    public RemindAdapter(Context context, ArrayList<RemindBean> reminds) {
        this.reminds = reminds;
        this.context = context;

        // With any other Context the listener stays null, and events are only logged.
        if (context instanceof OnRemindActionListener) {
            listener = (OnRemindActionListener) context;
        }
    }

    /**
     * By the time the click listener runs, the CheckBox has already flipped, so its checked state
     * is copied into the reminder.
     */
    private void handleToggle(RemindBean remindBean, RemindHolder holder, View view) {
        AppLog.logInfo("ITEM ID:" + remindBean.id);
        remindBean.isEnable = holder.cbEnable.isChecked();
        if (listener != null) {
            // getAdapterPosition gives the current position, not the one from bind time, and is
            // RecyclerView.NO_POSITION if the row was removed.
            listener.onRemindToggled(remindBean, holder.getAdapterPosition());
        }
    }

    private void handleClick(RemindBean remindBean, RemindHolder holder, View view) {
        AppLog.logInfo("ITEM ID:" + remindBean.id);
        if (listener != null) {
            listener.onRemindClick(remindBean, holder.getAdapterPosition());
        }
    }

    private boolean handleLongClick(RemindBean remindBean, RemindHolder holder, View view) {
        AppLog.logInfo("ITEM ID:" + remindBean.id);
        if (listener != null) {
            listener.onRemindLongClick(remindBean, holder.getAdapterPosition());
        }
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RemindHolder holder, int position) {
        RemindBean remind = reminds.get(position);
        // Title fallback: a reminder with an empty title shows a fixed voice-reminder label when
        // its type is "voice", and its message text otherwise.
        String title = TextUtils.isEmpty(remind.title) ? (remind.type.equals("voice") ?
                context.getString(R.string.text_remind_voice) : remind.msg) : remind.title;
        holder.tvTitle.setText(title);
        holder.cbEnable.setChecked(remind.isEnable);
        // All three listeners are replaced on each bind, so a recycled holder reports the reminder
        // it now shows.
        holder.cbEnable.setOnClickListener(v -> handleToggle(remind, holder, v));
        holder.itemView.setOnClickListener(v -> handleClick(remind, holder, v));
        holder.itemView.setOnLongClickListener(v -> handleLongClick(remind, holder, v));
    }

    @Override
    public int getItemCount() {
        return reminds == null ? 0 : reminds.size();
    }

    @NonNull
    @Override
    public RemindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fragment_map_remind, parent, false);
        return new RemindHolder(view);
    }

    /**
     * Flips the flag on the given reminder and rebinds every row, which sets each checkbox from
     * its reminder again.
     */
    public void toggleEnable(RemindBean item) {
        item.isEnable = !item.isEnable;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the Context that creates the adapter in order to receive row events.
     */
    public interface OnRemindActionListener {
        void onRemindToggled(RemindBean item, int position);

        void onRemindClick(RemindBean item, int position);

        void onRemindLongClick(RemindBean item, int position);
    }

    class RemindHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_fragment_map_remind_name)
        TextView tvTitle;
        @BindView(R.id.cb_remind_enable)
        CheckBox cbEnable;

        RemindHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
