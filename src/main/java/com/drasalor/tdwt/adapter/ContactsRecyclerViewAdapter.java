/*
 * Shows contacts in a RecyclerView grouped by sort letter, with optional search highlighting and
 * ID display. It implements SectionIndexer so that positions map to letters. getItemViewType picks
 * one of four row kinds. When showId is false, positions 0 and 1 are fixed "new friend" and
 * "rescue station" rows. In either mode, a contact row gets a letter header only if it is the
 * first row with that letter. onCreateViewHolder inflates the layout for the chosen kind and
 * onBindViewHolder fills it; setContacts replaces the list and the mode together.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.BoxContact;

import java.util.List;

public class ContactsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private LayoutInflater inflater;
    /**
     * These view type codes are returned by getItemViewType and switched on in onCreateViewHolder.
     * Any value other than the first three falls through to the plain contact row.
     */
    private static final int TYPE_NEW_FRIEND = 0;
    private static final int TYPE_RESCUE_STATION = 1;
    private static final int TYPE_HAS_LETTER = 2;
    private static final int TYPE_WITHOUT_LETTER = 3;

    private Context context;
    private List<BoxContact> contacts;
    private ContactListener listener;
    /**
     * This is the search text coloured red in names and IDs, and an empty value turns highlighting
     * off. It starts as "" so the TextUtils.isEmpty checks pass before setKeyword is called.
     */
    private String keyword = "";
    /**
     * When true, the ID line is shown and the two fixed rows at the top are left out of the view
     * type scheme. It is set only through setContacts.
     */
    private boolean showId = false;

    public ContactsRecyclerViewAdapter(Context context, List<BoxContact> contacts, ContactListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEW_FRIEND) {
            return new NewFriendHolder(inflater.inflate(R.layout.contact_new_friend_item, parent, false));
        } else if (viewType == TYPE_RESCUE_STATION) {
            return new RescueStationHolder(inflater.inflate(R.layout.contact_rescue_station_item, parent, false));
        } else if (viewType == TYPE_HAS_LETTER) {
            return new HasLetterHolder(inflater.inflate(R.layout.contact_has_letter_item, parent, false));
        } else {
            return new WithoutLetterHolder(inflater.inflate(R.layout.contact_without_letter_item, parent, false));
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BoxContact contact = contacts.get(position);
        final String boxId = contact.getBoxId();
        if (holder instanceof HasLetterHolder) {
            // A null or empty name falls back to the box ID for both the name line and the avatar
            // initial. substring(0, 1) needs the shown string to be non-empty.
            if (contact.getName() == null || contact.getName().equals("")) {
                ((HasLetterHolder) holder).nameView.setText(boxId);
                ((HasLetterHolder) holder).headTextView.setText(boxId.substring(0, 1));

                // Only the first occurrence is highlighted. For boxId "12345" and keyword "34",
                // indexOf gives 2 and the red span covers indexes 2 to 4. start is used only after
                // contains confirms a match.
                if (!TextUtils.isEmpty(keyword)) {
                    int start = boxId.indexOf(keyword);
                    if (boxId.contains(keyword)) {
                        SpannableStringBuilder spannable = new SpannableStringBuilder(boxId);
                        spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((HasLetterHolder) holder).nameView.setText(spannable);
                    }
                }
            } else {
                String name = contact.getName();
                ((HasLetterHolder) holder).nameView.setText(name);
                ((HasLetterHolder) holder).headTextView.setText(name.substring(0, 1));

                // The name gets the same first-match highlighting. For name "Alice" and keyword
                // "li", start is 1 and the span colours "li".
                if (!TextUtils.isEmpty(keyword)) {
                    int start = name.indexOf(keyword);
                    if (name.contains(keyword)) {
                        SpannableStringBuilder spannable = new SpannableStringBuilder(name);
                        spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((HasLetterHolder) holder).nameView.setText(spannable);
                    }
                }
            }

            ((HasLetterHolder) holder).idView.setText(boxId);
            // The ID text is always set, but it is shown only when showId is on. Visibility is
            // written on every bind because holders are recycled.
            if (showId) {
                ((HasLetterHolder) holder).idView.setVisibility(View.VISIBLE);
            } else {
                ((HasLetterHolder) holder).idView.setVisibility(View.GONE);
            }

            // The ID is highlighted separately from the name, so a keyword found in both is
            // coloured in both lines. The span replaces the plain ID text set just before.
            if (!TextUtils.isEmpty(keyword)) {
                //可能不合理
                int start = boxId.indexOf(keyword);
                if (boxId.contains(keyword)) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(boxId);
                    spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((HasLetterHolder) holder).idView.setText(spannable);
                }
            }

            // Only a non-empty sort letter is written into the header view.
            if (!TextUtils.isEmpty(contact.getSortLetter())) {
                ((HasLetterHolder) holder).firstLetterView.setText(contact.getSortLetter());
            }

            ((HasLetterHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time and passed as-is. Callers can turn it into
                    // a contact with getContact.
                    listener.onItemClick(view, position);
                }
            });

            ((HasLetterHolder) holder).layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, position);
                    // Returning true consumes the long press, so no click is also delivered for
                    // it.
                    return true;
                }
            });

        } else if (holder instanceof WithoutLetterHolder) {
            // Plain rows are bound exactly like header rows, except there is no letter header.
            if (contact.getName() == null || contact.getName().equals("")) {
                ((WithoutLetterHolder) holder).nameView.setText(boxId);
                ((WithoutLetterHolder) holder).headTextView.setText(boxId.substring(0, 1));

                if (!TextUtils.isEmpty(keyword)) {
                    int start = boxId.indexOf(keyword);
                    if (boxId.contains(keyword)) {
                        SpannableStringBuilder spannable = new SpannableStringBuilder(boxId);
                        spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((WithoutLetterHolder) holder).nameView.setText(spannable);
                    }
                }
            } else {
                String name = contact.getName();
                ((WithoutLetterHolder) holder).nameView.setText(name);
                ((WithoutLetterHolder) holder).headTextView.setText(name.substring(0, 1));

                if (!TextUtils.isEmpty(keyword)) {
                    int start = name.indexOf(keyword);
                    if (name.contains(keyword)) {
                        SpannableStringBuilder spannable = new SpannableStringBuilder(name);
                        spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((WithoutLetterHolder) holder).nameView.setText(spannable);
                    }
                }
            }

            ((WithoutLetterHolder) holder).idView.setText(contact.getBoxId());
            if (showId) {
                ((WithoutLetterHolder) holder).idView.setVisibility(View.VISIBLE);
            } else {
                ((WithoutLetterHolder) holder).idView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(keyword)) {
                //可能不合理
                int start = boxId.indexOf(keyword);
                if (boxId.contains(keyword)) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(boxId);
                    spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((WithoutLetterHolder) holder).idView.setText(spannable);
                }
            }

            ((WithoutLetterHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position);
                }
            });

            ((WithoutLetterHolder) holder).layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, position);
                    return true;
                }
            });

        } else if (holder instanceof NewFriendHolder) {
            ((NewFriendHolder) holder).nameView.setText("新朋友");
            ((NewFriendHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fixed rows show fixed labels instead of contact data and report only
                    // clicks, not long clicks.
                    listener.onItemClick(view, position);
                }
            });
        } else if (holder instanceof RescueStationHolder) {
            ((RescueStationHolder) holder).nameView.setText("救援站");
            ((RescueStationHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without showId, positions 0 and 1 are fixed, and later rows get a header when they are
        // the first with their letter. Suppose positions 2 to 4 have sort letters "A", "A", "B"
        // and entries 0 and 1 carry other letters. Position 2 maps to section 'A', whose first row
        // is 2, so it gets TYPE_HAS_LETTER. Position 3 also maps to 2, so it gets
        // TYPE_WITHOUT_LETTER. Position 4 is the first 'B' and gets a header.
        if (!showId) {
            //以新朋友，救援站，字母
            if (position == 0) {
                return TYPE_NEW_FRIEND;
            } else if (position == 1) {
                return TYPE_RESCUE_STATION;
            } else if (position == getPositionForSection(getSectionForPosition(position))) {
                return TYPE_HAS_LETTER;
            } else {
                return TYPE_WITHOUT_LETTER;
            }
        } else {
            //以字母
            if (position == getPositionForSection(getSectionForPosition(position))) {
                return TYPE_HAS_LETTER;
            } else {
                return TYPE_WITHOUT_LETTER;
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan from index 0, so getItemViewType pays up to getItemCount lookups
        // per row. The section is compared as a char code with the upper-cased first character, so
        // section 'B' (66) matches sort letter "b" or "B". Every scanned entry needs a non-empty
        // sort letter, and -1 means no row matched.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = contacts.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the sort letter as its code, for example 65 for "A".
        // It is not upper-cased here.
        return contacts.get(position).getSortLetter().charAt(0);
    }

    public BoxContact getContact(int positiom) {
        return contacts.get(positiom);
    }

    /**
     * The list and the mode change together in one full refresh, because the view type of every
     * position depends on showId.
     */
    public void setContacts(List<BoxContact> contacts, boolean showId) {
        this.contacts = contacts;
        this.showId = showId;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        // This does not notify. The new keyword appears only when rows are next bound, for example
        // after setContacts.
        this.keyword = keyword;
    }

    public boolean isShowId() {
        return showId;
    }

    /**
     * 有字母
     */
    class HasLetterHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        /**
         * Only header rows have this view, which holds the sort letter above the contact.
         */
        private TextView firstLetterView;
        private TextView headTextView;
        private TextView nameView;
        private TextView idView;

        public HasLetterHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
            firstLetterView = (TextView) view.findViewById(R.id.item_contact_first_letter);
            headTextView = (TextView) view.findViewById(R.id.contact_head_tv);
            nameView = (TextView) view.findViewById(R.id.contact_name_tv);
            idView = (TextView) view.findViewById(R.id.contact_id_tv);
        }

    }

    /**
     * 无字母
     */
    class WithoutLetterHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView headTextView;
        private TextView nameView;
        private TextView idView;

        public WithoutLetterHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
            headTextView = (TextView) view.findViewById(R.id.contact_head_tv);
            nameView = (TextView) view.findViewById(R.id.contact_name_tv);
            idView = (TextView) view.findViewById(R.id.contact_id_tv);
        }
    }

    /**
     * 新朋友
     */
    class NewFriendHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView headImage;
        private TextView nameView;

        public NewFriendHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
            headImage = (ImageView) view.findViewById(R.id.contact_head_img);
            nameView = (TextView) view.findViewById(R.id.contact_name_tv);
        }

    }

    /**
     * 救援站
     */
    class RescueStationHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView headImage;
        private TextView nameView;

        public RescueStationHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
            headImage = (ImageView) view.findViewById(R.id.contact_head_img);
            nameView = (TextView) view.findViewById(R.id.contact_name_tv);
        }

    }

    /**
     * Fixed rows and contact rows share onItemClick. A listener tells them apart by position
     * together with isShowId.
     */
    public interface ContactListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }
}
