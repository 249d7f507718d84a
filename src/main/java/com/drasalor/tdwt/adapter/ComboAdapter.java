/*
 * Shows a list of purchasable combos of one of two kinds, monthly combos or star-bean combos, and
 * lets the user pick one of them. The isMonthMode flag, set at construction, decides how every
 * list entry is cast and labelled, so the list must hold only MonthCombo objects in month mode and
 * only StarBeanCombo objects otherwise. Each entry's check flag decides whether its row is drawn
 * highlighted. A tap runs selectItem, which leaves only the tapped entry checked and redraws the
 * list, and then passes the tap on to the ComboClickListener.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.MonthCombo;
import com.drasalor.tdwt.entity.StarBeanCombo;

import java.util.List;

/**
 * 套餐适配器（包月套餐或星豆套餐）
 */
public class ComboAdapter extends BaseAdapter{

    private Context context;
    /**
     * Holds entries of a single kind, which getView and selectItem cast according to isMonthMode;
     * a mismatched entry fails with ClassCastException.
     */
    private List<Object> items;
    private boolean isMonthMode;
    /**
     * Called on every row tap with no null check, so a listener must be supplied.
     */
    private ComboClickListener listener;

    /**
     * 自定义布局点击的监听
     */
    public interface ComboClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * 构造函数
     */
    public ComboAdapter(Context context, List<Object> items, boolean isMonthMode, ComboClickListener listener){
        this.context = context;
        this.items = items;
        this.isMonthMode = isMonthMode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ComboViewHolder{
        private RelativeLayout itemLayout;
        TextView timeText;
        TextView moneyText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ComboViewHolder comboViewHolder;
        // A recycled row brings its holder in its tag, so the findViewById lookups run only once
        // for each inflated view.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.pay_list_item, null);
            comboViewHolder = new ComboViewHolder();
            comboViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            comboViewHolder.timeText = (TextView) convertView.findViewById(R.id.pay_time_tv);
            comboViewHolder.moneyText = (TextView) convertView.findViewById(R.id.pay_money_tv);
            convertView.setTag(comboViewHolder);
        }
        else{
            comboViewHolder = (ComboViewHolder) convertView.getTag();
        }
        boolean isSelect;
        if (isMonthMode){
            MonthCombo monthCombo = (MonthCombo) items.get(position);
            comboViewHolder.timeText.setText(monthCombo.getName());
            // The price is prefixed with the yuan sign, e.g. a price of 30 shows as "￥30".
            comboViewHolder.moneyText.setText("￥" + monthCombo.getPrice());
            isSelect = monthCombo.getCheck();
        }
        else{
            StarBeanCombo starBeanCombo = (StarBeanCombo) items.get(position);
            // The star-bean count becomes the label, e.g. 100 shows as "100星豆".
            comboViewHolder.timeText.setText(starBeanCombo.getStarBean() + "星豆");
            comboViewHolder.moneyText.setText("￥" + starBeanCombo.getPrice());
            isSelect = starBeanCombo.getCheck();
        }
        // Both branches set the background and both text colours, so a recycled row never keeps
        // the look of the item it showed before.
        if (isSelect){
            comboViewHolder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.background_shape_primary));
            comboViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.white));
            comboViewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.white));
        }
        else{
            comboViewHolder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.background_shape_light_gray));
            comboViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.colorBlackgray));
            comboViewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // The listener is set again on every bind, so the captured position always matches the
        // item the row currently shows.
        comboViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the listener runs, so the listener already sees the
                // new check flags.
                selectItem(position);
                listener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * 点击后选择item
     */
    private void selectItem(int position) {
        if (isMonthMode){
            for (int index=0; index<items.size(); index++){
                MonthCombo monthCombo = (MonthCombo)items.get(index);
                // Exactly the tapped index ends up checked, e.g. with three entries and position 1
                // the flags become false, true, false.
                if (index == position){
                    monthCombo.setCheck(true);
                }
                else{
                    monthCombo.setCheck(false);
                }
                items.set(index, monthCombo);
            }
        }
        else{
            for (int i=0; i<items.size(); i++){
                StarBeanCombo starBeanCombo = (StarBeanCombo) items.get(i);
                if (i == position){
                    starBeanCombo.setCheck(true);
                }
                else{
                    starBeanCombo.setCheck(false);
                }
                items.set(i, starBeanCombo);
            }
        }
        // Redraws every row so the previously selected row loses its highlight.
        notifyDataSetChanged();
    }
}
