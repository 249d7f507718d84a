/*
 * Shows a search screen over the box contacts, sorted and indexed by letter, and opens a message
 * screen for the contact that is tapped. initListeners builds the list through initContactList,
 * which sets up the divider, side-bar index and search watcher, and ends with loadSearchContacts
 * filling the shared contacts list from BoxContactDao. Each text change sets the adapter's keyword
 * and calls filterContacts. That method filters on a new thread and posts the result to updateList
 * only if no newer search has started. Side-bar touches scroll through scrollToPosition, which can
 * leave a pending alignment for the scroll listener to finish.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.GetContactsRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.util.BoxContactFilter;
import com.drasalor.tdwt.util.CharacterParser;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PinyinComparator;
import com.drasalor.tdwt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBoxContactActivity extends BaseActivity implements GetContactsRecyclerViewAdapter.OnItemClickListener {
    @BindView(R.id.contact_search_edit)
    EditText contactSearchEdit;
    @BindView(R.id.contact_recyclerview)
    RecyclerView contactRecyclerview;
    @BindView(R.id.contact_index_tv)
    TextView contactIndexTv;
    @BindView(R.id.contact_index_sideBar)
    SideBar contactIndexSideBar;

    private CharacterParser characterParser;
    private GetContactsRecyclerViewAdapter adapter;
    /**
     * Full sorted list that loadSearchContacts fills and that the adapter is built with. Every
     * background search reads it as its source, and an empty keyword shows it unchanged.
     */
    private List<BoxContact> contacts;
    private PinyinComparator pinyinComparator;
    /**
     * Set by scrollToPosition when the target lies below the visible items. The next onScrolled
     * call aligns that item's top and clears the flag, so the alignment runs once per request.
     */
    private boolean scrollPending = false;
    /**
     * Adapter position to align once the pending scroll lands; only read while scrollPending is
     * true.
     */
    private int scrollTargetPosition;
    private String keyword;

    /**
     * Counts searches. A background result is applied only while the number it captured still
     * equals this, so a slow older search cannot overwrite a newer one. Being static, it is shared
     * by every instance of this activity.
     */
    private static int searchSequence =0;
    @Override
    public int getLayoutId() {
        return R.layout.activity_get_contacts;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Fills the @BindView fields through the generated binding class; initContactList
        // dereferences all four of them.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initViews() {
        setToolbar(true, "搜索");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

        initContactList();
        initLoadingDialog();

        // Focuses the search box and raises the keyboard so typing can start at once.
        contactSearchEdit.requestFocus();
        showInputKeybord(contactSearchEdit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Pairs with finish below: the new screen slides in from the right here, and finish plays
        // the reverse.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    public void initLoadingDialog() {
        BoxContactDao.getInstance().getBoxContacts();
    }

    private void initContactList(){
        contacts = new ArrayList<>();
        adapter = new GetContactsRecyclerViewAdapter(getActivity(),contacts,this);

        contactRecyclerview.setAdapter(adapter);
        contactRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL,false));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) itemDecoration).setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.recyclerview_divider));
        contactRecyclerview.addItemDecoration(itemDecoration);
        //滚动监听
        contactRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Second step of a scroll toward an item below the screen. scrollToPosition only
                // brought it into view, so its top is moved to the list's top here.
                if (scrollPending) {
                    scrollPending = false;

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Converts the adapter position to an index among attached children; for
                    // example, target 40 with first visible 35 gives child 5.
                    int n = scrollTargetPosition - layoutManager.findFirstVisibleItemPosition();

                    // Skips the adjustment when the target is not among the laid-out children, so
                    // getChildAt is never called out of range.
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }
            }
        });

        contactIndexSideBar.setTextView(contactIndexTv);
        //设置右侧触摸监听
        contactIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means the adapter has no entry under that letter, so the list stays where it
                // is.
                if(position != -1){
                    scrollToPosition(position);//将滚动高度到指定位置
                }

            }
        });
        contactSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both branches update the adapter's highlight keyword. An empty box resets it to
                // "" and filterContacts("") restores the full list without resorting.
                if (!TextUtils.isEmpty(s)) {
                    if (adapter != null) {
                        adapter.setSearchKeyword(s.toString());
                        filterContacts(s.toString());
                    }
                } else {
                    if (adapter != null) {
                        adapter.setSearchKeyword("");
                        filterContacts("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadSearchContacts();
    }

    /**
     * 滚动到指定位置的index项，并置顶
     *
     * @param index
     */
    private void scrollToPosition(int index) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) contactRecyclerview.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // Picks one of three cases by where index falls. With items 10 to 18 visible: index 4 uses
        // a plain scrollToPosition, 12 scrolls by child 2's top, and 25 is brought into view with
        // the alignment deferred.
        if (index <= firstItem) {
            //如果要滚动的项在显示的第一项之前
            contactRecyclerview.scrollToPosition(index);
        } else if (index <= lastItem) {
            //如果要滚动的项已经显示
            int top = contactRecyclerview.getChildAt(index - firstItem).getTop();
            contactRecyclerview.scrollBy(0, top);
        } else {
            //如果要滚动的顶在最后显示项之后
            contactRecyclerview.scrollToPosition(index);
            // The item's offset is known only after the new layout, so the alignment waits for
            // onScrolled.
            scrollPending = true;
            scrollTargetPosition = index;
        }
    }

    private void loadSearchContacts(){

        // Replaces anything already in contacts with a fresh load from getSearchContacts.
        List<BoxContact> boxContacts = BoxContactDao.getInstance().getSearchContacts();
        contacts.clear();

        String sortLetter = "";
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();

        for(int i = 0; i<boxContacts.size(); i++){
            BoxContact boxContact = boxContacts.get(i);

            // The sort letter is the full name, or the box id when the name is null or empty.
            if(boxContact.getName() != null && !boxContact.getName().equals("")){
                sortLetter = boxContact.getName();
                boxContact.setSortLetter(sortLetter);
            }
            else{
                sortLetter = boxContact.getBoxId();
                boxContact.setSortLetter(sortLetter);
            }

        }
        //对数据进行排序
        if (boxContacts != null && boxContacts.size() > 1) {
            // Zero or one entry is left unsorted, since the order cannot change.
            Collections.sort(boxContacts, pinyinComparator);
        }
        contacts.addAll(boxContacts);
        // The adapter receives the same list object it was constructed with, now sorted.
        adapter.updateContacts(contacts, false);
    }

    /**
     * With resort true (a keyword search), it labels and sorts the filter result in place, the
     * same way loadSearchContacts does. With false, the list is the already sorted contacts and
     * passes straight to the adapter.
     */
    private void updateList(List<BoxContact> filtered, boolean resort) {
        if (resort) {
            String sortLetter = "";
            pinyinComparator = new PinyinComparator();
            characterParser = CharacterParser.getInstance();

            for (int i = 0; i < filtered.size(); i++) {
                BoxContact boxContact = filtered.get(i);

                if (boxContact.getName() != null && !boxContact.getName().equals("")) {
                    sortLetter = boxContact.getName();
                    boxContact.setSortLetter(sortLetter);
                } else {
                    sortLetter = boxContact.getBoxId();
                    boxContact.setSortLetter(sortLetter);
                }

            }
            //对数据进行排序
            if (filtered != null && filtered.size() > 1) {
                Collections.sort(filtered, pinyinComparator);
            }
        }

        adapter.updateContacts(filtered, resort);
    }

    /**
     * 根据联系人筛选
     */
    private void filterContacts(final String keyword){
        // Each call starts its own thread, increments searchSequence and captures its value. For
        // example, typing two letters quickly starts searches 5 and 6; if 5 finishes after 6
        // began, its result is dropped.
        searchSequence ++;
        final int sequence = searchSequence;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List ret;
                final boolean filtering;

                // An empty keyword skips BoxContactFilter and reuses contacts with filtering
                // false, so updateList does not resort it.
                if (TextUtils.isEmpty(keyword)) {
                    ret = contacts;
                    filtering = false;
                } else {
                    ret = BoxContactFilter.filterBoxContacts(keyword, contacts);
                    filtering = true;
                }

                if (sequence == searchSequence) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the runnable runs later, and a keystroke may
                            // start a newer search in between. A null filter result leaves the
                            // list as it was.
                            if (sequence == searchSequence  && ret != null) {
                                updateList(ret, filtering);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(View view, int position) {
        // When ClickUtils.isFastClick(300) is true, nothing below runs: no navigation and no
        // contact update.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        // The position is one of the list the adapter shows (a search result while filtering).
        String target = adapter.getItem(position).getBoxId();
        // A box id of exactly six characters opens MessageItemSatelliteActivity; any other length
        // opens MessageItemPublicNetworkActivity. Both receive the id as the "target" extra.
        if(target.length() == 6){
            Intent intent = new Intent(getActivity(), MessageItemSatelliteActivity.class);
            intent.putExtra("target",target);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), MessageItemPublicNetworkActivity.class);
            intent.putExtra("target",target);
            startActivity(intent);
        }
        // After starting the next screen, the tapped contact goes to updateContactFromBoxId. The
        // global unread count is then recomputed from the DAO before this screen closes.
        BoxContact boxContact = adapter.getItem(position);
        BoxContactDao.getInstance().updateContactFromBoxId(boxContact);
        GlobalParams.unReadNewsNum = BoxContactDao.getInstance().getUnReadNum();
        finish();
    }
}
