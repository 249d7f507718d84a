/*
 * Shows the friend contact list with two fixed leading rows, a letter side index and a search box,
 * and opens a chat or rescue screen when a row is tapped. loadContacts fills the shared contacts
 * list from BoxContactDao, sorts the friends and hands the list to the adapter. The search box
 * feeds filterContacts, which searches off the UI thread and posts the result through
 * updateContacts. The side bar looks up the row for a letter, and scrollToIndex brings that row to
 * the top, finishing in the scroll listener via pendingScroll when the row starts below the
 * screen. Long-press deletion, the "deletecontact" event and a successful result for request code
 * 1 all end in loadContacts, and setupViews needs the fields bound by bindViews.
 */
package com.drasalor.tdwt.fragment;

import android.app.Activity;
import android.content.Intent;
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
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.MessageItemActivity;
import com.drasalor.tdwt.activity.RescueActivity;
import com.drasalor.tdwt.adapter.ContactsRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.ContactComparator;
import com.drasalor.tdwt.util.MediaHelper;
import com.drasalor.tdwt.util.PinyinUtils;
import com.drasalor.tdwt.util.SearchUtils;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsFragment extends BaseFragment
        implements ContactsRecyclerViewAdapter.ContactListener {
    @BindView(R.id.contact_search_edit)
    EditText contactSearchEdit;
    @BindView(R.id.contact_recyclerview)
    RecyclerView contactRecyclerview;
    @BindView(R.id.contact_index_tv)
    TextView contactIndexTv;
    @BindView(R.id.contact_index_sideBar)
    SideBar contactIndexSideBar;

    private ContactsRecyclerViewAdapter adapter;
    /**
     * Master list shown when no search is active: indices 0 and 1 hold the fixed new-friends and
     * rescue rows, and friends follow.
     */
    private List<BoxContact> contacts;
    private ContactComparator sortComparator;
    private PinyinUtils sortHelper;

    //滑动到当前位置并置顶
    private void scrollToIndex(int pos) {
        // Picks one of three cases from the visible range. At or above the first visible row,
        // scrollToPosition already aligns the row with the top. Inside the range, the row's child
        // view is at index pos - first, so scrolling by its top moves it to the top: with first 3,
        // last 10 and pos 6, child 3 is used. Below the range, scrollToPosition only brings the
        // row into view at the bottom, so the position is saved for the scroll listener to finish
        // the move.
        LinearLayoutManager l = (LinearLayoutManager) contactRecyclerview.getLayoutManager();
        int first = l.findFirstVisibleItemPosition();
        int last = l.findLastVisibleItemPosition();
        if (pos <= first) {
            contactRecyclerview.scrollToPosition(pos);
        } else if (pos <= last) {
            int top = contactRecyclerview.getChildAt(pos - first).getTop();
            contactRecyclerview.scrollBy(0, top);
        } else {
            contactRecyclerview.scrollToPosition(pos);
            pendingScroll = true;
            pendingScrollPosition = pos;
        }
    }

    /**
     * Set by scrollToIndex when the target row was below the screen; onScrolled reads and clears
     * it after the jump so the row can be lifted to the top.
     */
    private boolean pendingScroll = false;
    private int pendingScrollPosition;

    /**
     * Search results get sort letters and are sorted here; the full list passed with isSearch
     * false is already ordered by loadContacts with its two fixed rows first, so it is handed over
     * untouched.
     */
    private void updateContacts(List<BoxContact> contacts, boolean isSearch) {
        if (isSearch) {
            sortComparator = new ContactComparator();
            sortHelper = PinyinUtils.getInstance();
            //设置索引字段
            for (int i = 0; i < contacts.size(); i++) {
                BoxContact p = contacts.get(i);
                // A contact without a name is indexed by its box id instead.
                if (p.getName() != null && !p.getName().equals("")) {
                    p.setSortLetter(p.getName());
                } else {
                    p.setSortLetter(p.getBoxId());
                }
            }
            //排序
            if (contacts != null && contacts.size() > 1) {
                Collections.sort(contacts, sortComparator);
            }
        }
        adapter.setContacts(contacts, isSearch);
    }

    // Only the result of the most recent search request is applied
    private static int latestRequestId = 0;
    /**
     * Runs the search on a new thread and applies the result on the UI thread. An empty filter
     * restores the full list, fixed rows included; otherwise only friends from index 2 on are
     * searched, so the fixed rows never appear in results.
     */
    private void filterContacts(final String filter) {
        // Each call takes a new id; because the counter is static, it is shared by every instance
        // of this fragment.
        final int requestId = ++latestRequestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSearch = false;
                List<BoxContact> newContacts;
                if (TextUtils.isEmpty(filter) == true) {
                    newContacts = contacts;
                }
                else {
                    isSearch = true;
                    // the first two entries are the fixed "new friends" and "rescue station" rows
                    newContacts = SearchUtils.search(filter, contacts.subList(2,contacts.size()));
                }
                // Checked here to skip posting stale work, and again on the UI thread because a
                // newer keystroke can arrive between posting and running: typing "a" then "ab"
                // gives ids 1 and 2, and if the "a" search finishes last, its id 1 no longer
                // matches and it is dropped.
                if (requestId == latestRequestId) {
                    List<BoxContact> finalNewContacts = newContacts;
                    boolean finalIsSearch = isSearch;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId == latestRequestId) {
                                // A null search result leaves the displayed list unchanged.
                                if (finalNewContacts != null)
                                    updateContacts(finalNewContacts, finalIsSearch);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void setupViews() {
        // The adapter is built on this same list object, which loadContacts later clears and
        // refills in place.
        contacts = new ArrayList<BoxContact>();
        adapter = new ContactsRecyclerViewAdapter(getActivity(), contacts, this);
        contactRecyclerview.setAdapter(adapter);
        contactRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recyclerview_divider));
        contactRecyclerview.addItemDecoration(dividerItemDecoration);
        contactRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The flag is cleared before scrollBy because that call fires onScrolled again,
                // and the adjustment must run only once.
                if (pendingScroll) {
                    pendingScroll = false;
                    LinearLayoutManager l = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = l.findFirstVisibleItemPosition();
                    int pos = pendingScrollPosition - first;
                    // The bounds check guards the child lookup in case the saved row is not among
                    // the laid-out children after the jump.
                    if (pos >= 0 && pos < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(pos).getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }
            }
        });
        contactIndexSideBar.setTextView(contactIndexTv);
        contactIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns -1 when no row starts with the touched letter, and then the
                // list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    scrollToIndex(position);
                }
            }
        });
        contactSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches update the adapter's keyword and refilter; clearing the box resets
                // the keyword to an empty string and restores the full list.
                if (!TextUtils.isEmpty(s)) {
                    if (adapter != null) {
                        adapter.setKeyword(s.toString());
                        filterContacts(s.toString());
                    }
                } else {
                    if (adapter != null) {
                        adapter.setKeyword("");
                        filterContacts("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The list is first filled here, once the views and the adapter exist.
        loadContacts();
    }
    private Unbinder unbinder;
    private Presenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onItemClick(View view, int position) {
        // When the adapter reports isShowId, any row opens a chat with the tapped contact.
        // Otherwise row 0 does nothing, row 1 opens RescueActivity and later rows open a chat by
        // box id. Each branch that opens a screen first passes the contact to
        // updateContactFromBoxId.
        if (adapter.isShowId()) {
            Intent intent = new Intent(getActivity(), MessageItemActivity.class);
            intent.putExtra("target", adapter.getContact(position).getBoxId());
            BoxContactDao.getInstance().updateContactFromBoxId(adapter.getContact(position));
            startActivity(intent);
        }
        else if (position != 0) {
            if (position == 1) {
                Intent intent = new Intent(getActivity(), RescueActivity.class);
                intent.putExtra("target", "190797");
                BoxContactDao.getInstance().updateContactFromBoxId(adapter.getContact(position));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MessageItemActivity.class);
                intent.putExtra("target", contacts.get(position).getBoxId());
                BoxContactDao.getInstance().updateContactFromBoxId(adapter.getContact(position));
                startActivity(intent);
            }
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemLongClick(View v, int position) {
        final int pos = position;
        // A short vibration through MediaHelper marks the long press before the confirmation
        // dialog opens.
        MediaHelper.vibrate(50L);
        showWarnCancelDialog("确定删除联系人吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos refers to the adapter's current rows, and loadContacts rebuilds the full list
                // after the deletion.
                BoxContactDao.getInstance().deleteBoxContact(adapter.getContact(pos));
                loadContacts();
                showToast("删除成功");
                dismissWarnCancelDialog();
            }
        });
    }

    @Override
    public void initEvents() {
        presenter = new Presenter();
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs on the main thread, so loadContacts can touch the adapter directly; the bus is
     * registered in initViews and unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "deletecontact":
            {
                loadContacts();
                break;
            }
        }
    }

    @Override
    public void onPageResume() {

    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        registerEventBus();
        setupViews();
    }

    public void loadContacts() {
        // Rebuilds the list on the calling thread: the two fixed rows, each with sort letter "+",
        // come first, then the DAO's friends with their sort letters set and sorted, so indices 0
        // and 1 stay the fixed rows that onItemClick and filterContacts rely on.
        List<BoxContact> newContacts = BoxContactDao.getInstance().getFriendContacts();
        contacts.clear();
        BoxContact addContact = new BoxContact();
        addContact.setName("新朋友");
        addContact.setSortLetter("+");
        contacts.add(addContact);

        BoxContact rescue = new BoxContact();
        rescue.setName("救援站");
        rescue.setSortLetter("+");
        contacts.add(rescue);

        sortComparator = new ContactComparator();
        sortHelper = PinyinUtils.getInstance();
        //设置索引字段
        for (int i = 0; i < newContacts.size(); i++) {
            BoxContact p = newContacts.get(i);
            if (p.getName() != null && !p.getName().equals("")) {
                p.setSortLetter(p.getName());
            } else {
                p.setSortLetter(p.getBoxId());
            }
        }
        //排序
        if (newContacts != null && newContacts.size() > 1) {
            Collections.sort(newContacts, sortComparator);
        }
        contacts.addAll(newContacts);
        adapter.setContacts(contacts, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; it reports the added contact and reloads
        // the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                {
                    showToast("添加联系人成功");
                    loadContacts();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields when the view goes away; the event bus stays registered
        // until onDestroy.
        unbinder.unbind();
    }
}
