/*
 * Shows BoxContact rows for picking a contact, with two row layouts that depend on whether a row
 * opens its section. A section is the upper-cased first character of the row's sort letter, or '#'
 * when it has none, and getItemViewType finds section starts through getPositionForSection. For a
 * search, callers set the keyword and then replace the list with showId true, and the keyword is
 * coloured on the next bind. A row tap reports its position, which callers turn back into a
 * contact with getItem on the current list.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.BoxContact;

import java.util.List;

/**
 * Box contact picker list with an alphabetical index, for the choose-contact and search screens.
 * Unlike ContactsRecyclerViewAdapter there are no fixed rows: a row gets a letter header when it is
 * the first one of its section. While a search result is shown the box id line is visible and the
 * search keyword is coloured red in the name and the id.
 */
public class GetContactsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    /**
     * View types: header rows inflate the layout that carries the letter view, and other rows
     * inflate the one without it.
     */
    private static final int TYPE_HAS_LETTER = 0;
    private static final int TYPE_WITHOUT_LETTER = 1;

    private LayoutInflater inflater;
    private Context context;
    private List<BoxContact> contacts;
    private OnItemClickListener listener;
    /**
     * An empty keyword disables highlighting.
     */
    private String keyword = "";
    private boolean showId = false;

    public GetContactsRecyclerViewAdapter(Context context, List<BoxContact> contacts, OnItemClickListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HAS_LETTER) {
            return new ContactHolder(inflater.inflate(R.layout.contact_has_letter_item, parent, false), true);
        } else {
            return new ContactHolder(inflater.inflate(R.layout.contact_without_letter_item, parent, false), false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ContactHolder holder = (ContactHolder) viewHolder;
        BoxContact contact = contacts.get(position);
        // A null box id becomes "", so highlight and the substring below never receive null.
        String boxId = contact.getBoxId() == null ? "" : contact.getBoxId();
        // The name line shows the name, or the box id when no name is set.
        String shown = TextUtils.isEmpty(contact.getName()) ? boxId : contact.getName();
        holder.nameView.setText(highlight(shown));
        // The avatar text is the first character of the shown text, or empty when both name and
        // box id are empty.
        holder.headTextView.setText(shown.length() > 0 ? shown.substring(0, 1) : "");
        holder.idView.setText(highlight(boxId));
        holder.idView.setVisibility(showId ? View.VISIBLE : View.GONE);
        // Only header holders have firstLetterView, so the letter is set on section-start rows
        // only.
        if (holder.firstLetterView != null && !TextUtils.isEmpty(contact.getSortLetter())) {
            holder.firstLetterView.setText(contact.getSortLetter());
        }
        // The listener reports the position bound now; the caller reads the contact through
        // getItem on the current list.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    /** Colours the first occurrence of the search keyword red. */
    private CharSequence highlight(String text) {
        // contains is checked first, so indexOf below never yields -1. Only the first match is
        // coloured: for text "A1023" and keyword "02", start is 2 and the span covers indices 2 to
        // 4, the "02".
        if (TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            return text;
        }
        int start = text.indexOf(keyword);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.red)),
                start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header when it is the first with its section. For sort letters a, A, b, rows
        // 0 and 2 are headers. A row with no sort letter gets section '#', but
        // getPositionForSection skips empty letters and returns -1, so such rows never get a
        // header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            return TYPE_HAS_LETTER;
        }
        return TYPE_WITHOUT_LETTER;
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    /** The contact shown at position (of the search result while one is shown). */
    public BoxContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided; only the position and section lookups are implemented.
        return null;
    }

    /** First row whose sort letter is the given section letter, or -1 (the sidebar's letters). */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan over the whole list, run once per getItemViewType call, so each bind costs
        // time proportional to the list size.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = contacts.get(i).getSortLetter();
            // The section is compared as a char code: section 'B' (66) matches a sort letter of
            // "b" or "B".
            if (!TextUtils.isEmpty(sortStr) && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String sortStr = contacts.get(position).getSortLetter();
        // The char is widened to int, so '#' is returned as 35.
        return TextUtils.isEmpty(sortStr) ? '#' : sortStr.toUpperCase().charAt(0);
    }

    /** Keyword to colour; takes effect with the next list update. */
    public void setSearchKeyword(String keyword) {
        // Null is stored as "", which turns highlighting off.
        this.keyword = keyword == null ? "" : keyword;
    }

    /** Replaces the list; showId is true while a search result is shown. */
    public void updateData(List<BoxContact> contacts, boolean showId) {
        // The list is kept by reference; the adapter holds no copy of it.
        this.contacts = contacts;
        this.showId = showId;
        notifyDataSetChanged();
    }

    /** Same as updateData (the search screen's name for it). */
    public void updateContacts(List<BoxContact> contacts, boolean showId) {
        updateData(contacts, showId);
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView firstLetterView;
        private TextView headTextView;
        private TextView nameView;
        private TextView idView;

        public ContactHolder(View view, boolean hasLetter) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_layout);
            if (hasLetter) {
                firstLetterView = (TextView) view.findViewById(R.id.item_contact_first_letter);
            }
            headTextView = (TextView) view.findViewById(R.id.contact_head_tv);
            nameView = (TextView) view.findViewById(R.id.contact_name_tv);
            idView = (TextView) view.findViewById(R.id.contact_id_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
