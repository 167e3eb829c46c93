/*
 * Shows the user's contacts in a list sorted by pinyin, with a letter sidebar for jumping to a
 * section and a text box for filtering. onCreateView creates a Volley queue, wires the views and
 * installs an adapter over an empty list. onResume then fetches contacts through ContactsBLL
 * whenever the static refresh flag is set. Each JSON row becomes a SortModel tagged with an
 * uppercase first pinyin letter or "#", and the models are sorted and handed to the adapter.
 * Typing in the filter box rebuilds a filtered list from SourceDateList, and tapping a row or the
 * add button opens another activity.
 */
package com.beltevan.yunhao.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.Prompt;
import com.beltevan.bll.ContactsBLL;
import com.beltevan.sortlist.HANziToPinyin;
import com.beltevan.sortlist.PinyinComparator;
import com.beltevan.sortlist.SideBar;
import com.beltevan.sortlist.SortContactsAdapter;
import com.beltevan.sortlist.SortModel;
import com.beltevan.yunhao.activity.AddContactsActivity;
import com.beltevan.yunhao.activity.ContactInfoActivity;
import com.beltevan.yunhao.fragment.BaseFragment;
import com.galtedex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentContacts extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView sortListView;
    private SideBar sideBar;
    private Button addContacts;
    View view;
    private TextView dialog;
    SortContactsAdapter adapter;
    HANziToPinyin haNziToPinyin;
    private TextView contactName;

    /**
     * 拼音比较类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Full sorted list from the last successful load; filterData always filters from this list,
     * never from the rows currently shown.
     */
    private List<SortModel> SourceDateList;

    JSONArray contactsDatas;
    /**
     * Models built from the last response, one per element of the "list" array, in response order
     * before sorting.
     */
    SortModel[] datas;
    /**
     * Static, so it is shared by every instance. initContacts sets it with each new view, so the
     * next onResume loads the contacts, and onResume clears it after a load. Setting it to true
     * again makes the next resume reload.
     */
    static public boolean refresh = true;

    /**
     * Created in onCreateView, passed to both ContactsBLL and the adapter, and stopped in
     * onDestroyView, so each new view gets a fresh queue.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());
        view = inflater.inflate(R.layout.fragment_contacts, null);
        initViews();
        // initViews must run first, because initContacts calls setAdapter on sortListView, which
        // initViews assigns.
        initContacts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refresh) {
            refreshContacts();
            refresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the dispatchers of this view's queue; the next onCreateView creates a new queue
        // rather than restarting this one.
        queue.stop();
        super.onDestroyView();
    }

    /**
     * Starts the adapter on an empty list and flags a reload; rows appear only after
     * refreshContacts succeeds.
     */
    public void initContacts() {
        SourceDateList = new ArrayList<SortModel>();
        adapter = new SortContactsAdapter(getActivity(), SourceDateList, queue);
        sortListView.setAdapter(adapter);
        refresh = true;
    }

    /**
     * On success this rebuilds SourceDateList and the adapter rows. On error the previous list
     * stays as it was. The loading prompt shown first is hidden in both cases.
     */
    public void refreshContacts() {
        Prompt.showLoading(getActivity(), "正在获取城市列表...");
        final ContactsBLL bll = new ContactsBLL(getActivity(), queue);
        bll.findContacts(new CallBack<JSONObject>() {
            @Override
            public void run(boolean isError, JSONObject t) {
                if (!isError) {
                    contactsDatas = t.optJSONArray("list");
                    datas = new SortModel[contactsDatas.length()];
                    for (int i = 0; i < contactsDatas.length(); i++) {
                        SortModel model = new SortModel();
                        model.setName(contactsDatas.optJSONObject(i).optString("ownerName"));
                        // The avatar value gets the literal suffix "!small" appended, so "a.jpg"
                        // becomes "a.jpg!small".
                        model.setImagePath(contactsDatas.optJSONObject(i).optString("avatar") + "!small");
                        model.setPhoneNumber(contactsDatas.optJSONObject(i).optString("phoneNumber"));
                        model.setUnionCardId(contactsDatas.optJSONObject(i).optString("unionCardId"));
                        datas[i] = model;
                    }
                    // Replaces SourceDateList with a new list; filterData reads this field.
                    SourceDateList = filledData(datas);
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter.updateListView(SourceDateList);
                }
                Prompt.hideLoading();
            }
        });
    }

    /**
     * Tags each model in place with its section letter and returns the models in a new list in the
     * same order. Example: a name whose pinyin is "zhangsan" gets "Z", while a name starting with
     * "7" gives "7", which fails [A-Z] and so gets "#". An empty pinyin leaves sortString empty
     * and also gets "#".
     */
    private List<SortModel> filledData(SortModel[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = date[i];
            sortModel.setName(sortModel.getName());
            String pinyin = getPinYin(sortModel.getName());
            String sortString = "";
            if (pinyin != null && !pinyin.equals("")) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Joins the tokens: type-2 tokens contribute their converted target, all others their source
     * text unchanged. Null or empty token lists give "". The result is lowercased, except that the
     * exact joined value "ZHONGQINGSHI" is returned as "CHONGQINGSHI" in uppercase, because that
     * branch skips toLowerCase.
     */
    public String getPinYin(String input) {
        ArrayList<HANziToPinyin.Token> tokens = haNziToPinyin.get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HANziToPinyin.Token token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().equals("ZHONGQINGSHI") ? "CHONGQINGSHI" : sb.toString().toLowerCase();
    }

    /**
     * 初始化事件
     */
    private void initViews() {
        haNziToPinyin = HANziToPinyin.getInstance();
        pinyinComparator = new PinyinComparator();

        addContacts = (Button) view.findViewById(R.id.contacts_addContacts);
        addContacts.setOnClickListener(this);

        sideBar = (SideBar) view.findViewById(R.id.contacts_sidrbar);
        dialog = (TextView) view.findViewById(R.id.contacts_dialog);
        contactName = (TextView) view.findViewById(R.id.contacts_edit);
        contactName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit, so each keystroke re-filters the full list from scratch.
                filterData(contactName.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A result of -1 is skipped, which leaves the scroll position unchanged.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView = (ListView) view.findViewById(R.id.contacts_listview);
        sortListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contacts_addContacts:
                addFriends();
                break;
        }
    }

    public void addFriends() {
        startActivity(new Intent(getActivity(), AddContactsActivity.class));
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // A name matches if it contains the typed text, or if its lowercase pinyin starts with it.
        // For example, "zh" matches a name whose pinyin is "zhangsan", while "ZH" can only match
        // as a substring of the name itself.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // With an empty filter there is no copy: the sort below then reorders SourceDateList
            // itself in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || getPinYin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
        // The model comes from the adapter, not SourceDateList, because the visible rows may be a
        // filtered subset.
        SortModel model = (SortModel) adapter.getItem(position);
        intent.putExtra("name", model.getName());
        intent.putExtra("imagePath", model.getImagePath());
        intent.putExtra("phoneNumber",model.getPhoneNumber());
        intent.putExtra("unionCardId",model.getUnionCardId());
        intent.putExtra("isAdd", false);
        startActivity(intent);
    }
}
