/*
 * A list adapter that shows AttentionModel names and codes with a radio button per row and keeps
 * at most one row checked. The states map, keyed by position as a string, holds each row's checked
 * flag. A click clears every entry, records the clicked row and refreshes the list, and bindView
 * reads the map back on every bind. Whenever a bound row ends up checked, its name and code go to
 * the OnFinishListener, which must be set before the first bind.
 */
package com.lorrevo.activitys.channelcategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.bean.AttentionModel;

import java.util.HashMap;

public class AttentionAdapter extends CommonListAdapter{
    private Context context;
    /**
     * Keys are list positions as strings; a missing key counts as unchecked.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * Goes from 0 to 1 once, so row 0 is checked automatically only on its first bind.
     */
    private int i;
    private OnFinishListener finishListener;
    public AttentionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        AttentionModel attentionModel = (AttentionModel) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.personage_attention_item, null);
            holder = new ViewHolder();
            holder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
            convertView.setTag(holder);
        } else {
            holder  = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_fileName);
        TextView tv_code = (TextView)convertView.findViewById(R.id.tv_code);
        holder.tv_fileName = tv_fileName;
        holder.tv_code = tv_code;
        final RadioButton rd_radio = (RadioButton) convertView.findViewById(R.id.rd_radio);
        holder.rd_radio = rd_radio;
        holder.rd_radio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing every entry before storing the clicked one keeps at most one true
                // value; rows never bound have no entry, which reads as unchecked anyway.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                // position is the final parameter captured when the row was bound, so the click
                // records the row this view showed at that time.
                states.put(String.valueOf(position), rd_radio.isChecked());
                AttentionAdapter.this.notifyDataSetChanged();
            }
        });
        if (position == 0 && i == 0) {
            states.put(String.valueOf(position), true);
            i++;
        }
        boolean res = false;
        // Null and false are both stored as false, so each bound position gains an entry in the
        // map.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);

        } else {
            res = true;
        }
        holder.rd_radio.setChecked(res);
        if(attentionModel != null ){
            holder.tv_fileName.setText(attentionModel.getName());
            holder.tv_code.setText(attentionModel.getCode());
        }
        // This runs on every bind of a checked row, so the listener can be called many times as
        // the list redraws; a null listener throws NullPointerException here.
        if(holder.rd_radio.isChecked()) {
            finishListener.onSuccess(holder.tv_fileName.getText().toString(), holder.tv_code.getText().toString());
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_item;
        TextView tv_fileName;
        TextView tv_code;
        RadioButton rd_radio;
    }

    /**
     * 接口回调监听
     * @param finishListener
     */
    public void setOnFinishListener(OnFinishListener finishListener){
        this.finishListener = finishListener;
    }
    /**
     * 接口
     */
    public interface OnFinishListener{
        /**
         * 监听方法
         * @param fileName
         * @param code
         */
        public String onSuccess(String fileName, String code);
    }
}
