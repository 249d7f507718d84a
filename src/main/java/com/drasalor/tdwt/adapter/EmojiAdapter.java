/*
 * Feeds a view with one text cell per emoji plus one extra cell at the end that holds the delete
 * icon. getCount reports one more cell than there are emojis, and getView tells the two kinds
 * apart by comparing the position with the list size.
 */
package com.drasalor.tdwt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Emoji;

import java.util.List;

/**
 * 表情适配器
 */
public class EmojiAdapter extends BaseAdapter {

    private List<Emoji> emojis;
    private LayoutInflater inflater;

    public EmojiAdapter(LayoutInflater inflater, List<Emoji> emojis){
        this.inflater = inflater;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        // The extra cell is the delete key, e.g. 20 emojis give 21 cells, and position 20 is the
        // delete cell.
        return emojis.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class EmojiViewHolder{
        TextView emojiText;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        EmojiViewHolder emojiViewHolder;
        if (converView == null){
            // Inflated only when no recycled view is offered; reused views take their holder from
            // the tag.
            converView = inflater.inflate(R.layout.expression_adapter_item, null);
            emojiViewHolder = new EmojiViewHolder();
            emojiViewHolder.emojiText = (TextView)converView.findViewById(R.id.emoji_item);
            converView.setTag(emojiViewHolder);
        }
        else{
            emojiViewHolder = (EmojiViewHolder)converView.getTag();
        }
        // Only the position equal to the list size has no emoji behind it, so it shows the delete
        // icon as a background instead of text.
        if (position == emojis.size()){
            emojiViewHolder.emojiText.setBackgroundResource(R.mipmap.emoji_delete_icon);
        }
        else{
            // Every position below the list size shows the emoji string from its Emoji entry as
            // the cell's text.
            String emoji = emojis.get(position).getEmoji();
            emojiViewHolder.emojiText.setText(emoji);
        }
        return converView;
    }
}
