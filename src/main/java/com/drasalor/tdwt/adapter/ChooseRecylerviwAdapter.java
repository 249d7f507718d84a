/*
 * Shows a list of strings in a RecyclerView, one row per string, and reports row taps to the
 * ItemClickListener passed to the constructor. onCreateViewHolder and onBindViewHolder hand off to
 * createItemHolder and bindItem, which inflate the row layout and fill it. The list is held by
 * reference. setItems swaps in a new list and refreshes everything, while updateItem and addItem
 * change the current list in place and then notify.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;

import java.util.List;

public class ChooseRecylerviwAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<String >items;
    private ItemClickListener listener;



    public ChooseRecylerviwAdapter(Context context,List<String> items,ItemClickListener listener) {
        this.context=context;
        this.items=items;
        this.listener=listener;

    }

    public ItemHolder createItemHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(context).inflate(R.layout.choose_list_item,parent,false);
        ItemHolder holder=new ItemHolder(view,listener);
        return holder;
    }

    /**
     * Rows alternate between two background drawables by parity: positions 0 and 2 get
     * cilckable_white and position 1 gets cilckable_gray. The click handler captures position and
     * item when the row is bound, so the listener receives the values from the row's last bind.
     */
    public void bindItem(ItemHolder holder,final int position) {
        final String item=items.get(position);
        if (position%2==0) holder.layout.setBackground(context.getResources().getDrawable(R.drawable.cilckable_white));
        else  holder.layout.setBackground(context.getResources().getDrawable(R.drawable.cilckable_gray));

        holder.label.setText(item);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnItemClickListener(view,position,item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public void setItems(List<String>items){
        this.items=items;
        notifyDataSetChanged();
    }

    /**
     * The list is changed in place, so position must be inside the list and the list must support
     * set. Only that one row is rebound.
     */
    public void updateItem(String item,int position){
        items.set(position,item);
        notifyItemChanged(position);
    }

    public void addItem(String item){
        // Appending triggers a full refresh rather than an insert notification, so every visible
        // row is rebound.
        items.add(item);
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ItemClickListener listener;
        private RelativeLayout layout;
        private TextView label;
        public ItemHolder(View view,ItemClickListener listener) {
            super(view);
            this.listener=listener;
            layout=(RelativeLayout)view.findViewById(R.id.item_layout);
            label=(TextView)view.findViewById(R.id.item_tv);
        }

    }

    public interface ItemClickListener{
        void OnItemClickListener(View view,int pos,String item);
    }
}
