/*
 * Shows a picker of box contacts loaded from BoxContactDao. Entries with a null box ID and two
 * fixed IDs are dropped, and the rest are sorted with PinyinComparator on the name, or on the box
 * ID when there is no name. Typing in the search box filters the list on a background thread, and
 * a shared counter makes sure only the newest result reaches the adapter. Touching a letter on the
 * side bar scrolls to the first contact in that section. Tapping a contact returns its box ID in a
 * way chosen by the "fromPage" extra, then closes the screen.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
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
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.BoxContactFilter;
import com.drasalor.tdwt.util.CharacterParser;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PinyinComparator;
import com.drasalor.tdwt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetBoxContactActivity extends BaseActivity implements GetContactsRecyclerViewAdapter.OnItemClickListener {

    @BindView(R.id.contact_search_edit)
    EditText contactSearchEdit;
    @BindView(R.id.contact_recyclerview)
    RecyclerView contactRecyclerview;
    @BindView(R.id.contact_index_tv)
    TextView contactIndexTv;
    @BindView(R.id.contact_index_sideBar)
    SideBar contactIndexSideBar;

    private GetContactsRecyclerViewAdapter adapter;

    private List<BoxContact> contactList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Set by scrollToPosition when the target is below the visible range and consumed by the next
     * onScrolled, which finishes aligning the item to the top.
     */
    private boolean needScroll = false;
    private int scrollTargetPosition;

    /**
     * Read from the "fromPage" intent extra. onItemClick uses it to choose how the selection is
     * delivered.
     */
    private String fromPage;

    // 只有最新一次搜索的结果会被显示
    private static int requestCounter = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_get_contacts;
    }

    @Override
    public void readExtras(Bundle extras) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.get_contact));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Registration is required for getEventBusMessageEvent to receive MAIN-thread events.
        EventBus.getDefault().register(this);
        fromPage = getIntent().getStringExtra("fromPage");
        initRecyclerView();
        initLoadingDialog();
    }

    public void initLoadingDialog() {
        BoxContactDao.getInstance().getBoxContacts();
    }

    private void initRecyclerView() {
        // contactList is the list handed to the adapter, and it is the source that every search
        // filters.
        contactList = new ArrayList<BoxContact>();
        adapter = new GetContactsRecyclerViewAdapter(getActivity(), contactList, this);
        contactRecyclerview.setAdapter(adapter);
        contactRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recyclerview_divider));
        contactRecyclerview.addItemDecoration(itemDecoration);
        contactRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The flag is cleared before scrollBy because scrollBy itself fires onScrolled
                // again. Example: target 40 with first visible 30 gives n = 10. If ten or more
                // children are laid out, the list scrolls by that child's top so item 40 sits at
                // the top.
                if (needScroll) {
                    needScroll = false;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int n = scrollTargetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }
            }
        });
        contactIndexSideBar.setTextView(contactIndexTv);
        contactIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the first character of the touched letter. A result of -1 means no
                // contact is in that section, and the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {//如果不为-1，代表有联系人的拼音首字母与右侧sidebar的首字母匹配
                    scrollToPosition(position);
                }
            }
        });
        contactSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query resets the highlight keyword and runs filterContacts with "",
                // which restores the full unsearched list.
                if (!TextUtils.isEmpty(s)) {
                    if (adapter != null){
                        adapter.setSearchKeyword(s.toString());
                        filterContacts(s.toString());
                    }
                } else {
                    if (adapter != null){
                        adapter.setSearchKeyword("");
                        filterContacts("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sortAndFilterContacts();
    }

    /**
     * There are three cases. If the target is at or above the first visible item, scrollToPosition
     * already puts it at the top. If it is visible, the list scrolls by its child's top: first 5
     * and target 8 use child index 3. If it is below, scrollToPosition only brings it into view,
     * so onScrolled finishes the alignment.
     */
    private void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) contactRecyclerview.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            contactRecyclerview.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = contactRecyclerview.getChildAt(position - firstItem).getTop();
            contactRecyclerview.scrollBy(0, top);
        } else {
            contactRecyclerview.scrollToPosition(position);
            needScroll = true;
            scrollTargetPosition = position;
        }
    }

    private void sortAndFilterContacts(){
        // The DAO list is read in full, and contactList is cleared and rebuilt from it, so earlier
        // entries never survive a reload.
        List<BoxContact> contactOriginalList = BoxContactDao.getInstance().getBoxContacts(); //过滤之前的原始数据
        contactList.clear();
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        for (int i = 0; i < contactOriginalList.size(); i++) {
            BoxContact boxContact = contactOriginalList.get(i);
            // Skips contacts with no box ID and the two fixed box IDs, so they never appear or
            // become selectable.
            if (boxContact.getBoxId() != null && !boxContact.getBoxId().equals("424524") && !boxContact.getBoxId().equals("110110110")){
                if (boxContact.getName() != null && !boxContact.getName().equals("")){
                    // The sort key is the name, or the box ID when the name is null or empty.
                    boxContact.setSortLetter(boxContact.getName());
                } else {
                    boxContact.setSortLetter(boxContact.getBoxId()); //没有设置姓名，则根据bsid进行排序
                }
                contactList.add(boxContact);
            }
        }
        // 根据拼音排序
        if (contactOriginalList != null && contactOriginalList.size() > 1) {
            // The size test uses the DAO list, not the filtered list. If fewer than two entries
            // remain, sorting has no effect anyway.
            Collections.sort(contactList, pinyinComparator);
        }
        // The flag is false because this is the full list, not a search result.
        adapter.updateData(contactList, false);
    }

    /**
     * With searchFlag true, the filtered list gets fresh sort keys and is sorted in place before
     * display. With false, the list is passed unchanged, because contactList was already sorted by
     * sortAndFilterContacts.
     */
    private void updateAdapter(List<BoxContact> pFilterlist, boolean searchFlag){
        if (searchFlag){
            pinyinComparator = new PinyinComparator();
            characterParser = CharacterParser.getInstance();
            for (int i = 0; i < pFilterlist.size(); i++) {
                BoxContact boxContact = pFilterlist.get(i);
                if (boxContact.getName() != null && !boxContact.getName().equals("")){
                    boxContact.setSortLetter(boxContact.getName());
                } else {
                    boxContact.setSortLetter(boxContact.getBoxId()); //没有设置姓名，则根据bsid进行排序
                }
            }
            // 根据拼音排序
            if (pFilterlist != null && pFilterlist.size() > 1) {
                Collections.sort(pFilterlist, pinyinComparator);
            }
        }
        adapter.updateData(pFilterlist, searchFlag);
    }

    private void filterContacts(String keyword) {
        // The id is taken on the UI thread, and each keystroke raises the shared counter. Example:
        // typing "a" then "b" quickly gives ids 1 and 2, so when request 1 finishes its check 1 ==
        // 2 fails and its result is dropped.
        final int requestId = ++requestCounter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BoxContact> filterList;
                final boolean isSearching;
                if (TextUtils.isEmpty(keyword)) {
                    // An empty keyword reuses contactList itself rather than a filtered copy.
                    filterList = contactList;
                    isSearching = false;
                } else {
                    filterList = BoxContactFilter.filter(keyword, contactList);
                    isSearching = true;
                }
                // The id is checked here to avoid posting stale work. It is checked again on the
                // UI thread because a newer keystroke can arrive between posting and running.
                if (requestId == requestCounter) {
                    final List<BoxContact> resultsCopy = filterList;
                    final boolean searchFlag = isSearching;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId == requestCounter && resultsCopy != null) {
                                updateAdapter(resultsCopy, searchFlag);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(View view, int postion) {
        if (ClickUtils.isFastClick(300)) return;
        // Looks up the clicked contact in the adapter by its position.
        BoxContact boxContact = adapter.getItem(postion);
        // "SendMessagePopupWindow" gets the contact through an EventBus event. The other four
        // pages get RESULT_OK with the box ID under "boxResult". Any other value sets no result,
        // and finish runs in every case.
        switch (fromPage) {
            case "SendMessagePopupWindow":
                EventBus.getDefault().post(new MessageEvent("chooseBoxContact",boxContact));
                break;
            case "SOSContactSettingActivity":
                Intent intent1 = new Intent();
                intent1.putExtra("boxResult", boxContact.getBoxId());
                setResult(RESULT_OK, intent1);
                break;
            case "FastReportSafeSettingActivity":
                Intent intent2 = new Intent();
                intent2.putExtra("boxResult", boxContact.getBoxId());
                setResult(RESULT_OK, intent2);
                break;
            case "SendSatelliteMessageActivity":
                Intent intent3 = new Intent();
                intent3.putExtra("boxResult", boxContact.getBoxId());
                setResult(RESULT_OK, intent3);
                break;
            case "LocationReportSettingActivity":
                Intent intent4 = new Intent();
                intent4.putExtra("boxResult", boxContact.getBoxId());
                setResult(RESULT_OK, intent4);
                break;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(300)) return;
        switch (v.getId()) {
            // The return arrow records RESULT_CANCELED with "result" = "CANCELED" before the base
            // handler runs.
            case R.id.toolbar_return_arrow_btn:
                Intent intent = new Intent();
                intent.putExtra("result", "CANCELED");
                setResult(RESULT_CANCELED, intent);
                break;
        }
        super.onClick(v);
    }

    // 接受EventBus的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {

        }
    }
}
