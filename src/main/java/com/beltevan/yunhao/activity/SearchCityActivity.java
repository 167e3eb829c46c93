/*
 * Lets the user pick a city: it loads the city list through FindCityBLL, turns each name into
 * pinyin to give it a sort letter, and shows the sorted rows under a header row that holds the
 * current city. A letter sidebar jumps through the rows, and a text box filters them as the user
 * types. The search button reloads the list from the server with the trimmed query. Choosing the
 * header or a row looks the name up again in the loaded JSON rows, stores that row in
 * DemoApplication, fetches its districts by code, and then returns to MainActivity. cityDatas,
 * SourceDateList and adapter are shared by all these paths and are replaced on each successful
 * load.
 */
package com.beltevan.yunhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.Prompt;
import com.beltevan.SegumentedControl;
import com.beltevan.bll.FindCityBLL;
import com.beltevan.bll.FindDistrictBLL;
import com.beltevan.sortlist.HANziToPinyin;
import com.beltevan.sortlist.PinyinComparator;
import com.beltevan.sortlist.SideBar;
import com.beltevan.sortlist.SortAdapter;
import com.beltevan.sortlist.SortModel;
import com.galtedex.R;
import com.galtedex.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCityActivity extends BaseActivity {
	
	private SideBar sideBar;
	private TextView dialog;
	SortAdapter adapter;
	private EditText mClearEditText;
	
	HANziToPinyin haNziToPinyin; 
	private ListView sortListView;
	private PinyinComparator pinyinComparator;
	/**
	 * Full sorted list from the last load; filterData always filters from this list, not from what
	 * the adapter currently shows.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	String[] datas;
	TextView text;
	/**
	 * Raw rows of the last load; changeCityByCityName searches these by name, so a city must have
	 * been loaded before it can be chosen.
	 */
	JSONArray cityDatas;
	String currentCity;
	SegumentedControl control;
	boolean updateTypeFinish;
	boolean updateAreafinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcity);
		// queue is handed to both BLL helpers, so it must exist before searchCity or
		// changeCityByCityName runs.
		queue=Volley.newRequestQueue(this);
		initViews();
		// An empty query loads the full list on start.
		searchCity("");
	}

	public void searchCity(String query) {
		Prompt.showLoading(this,"正在获取城市列表...");
		FindCityBLL bll = new FindCityBLL(this, queue);
		bll.findCity(new CallBack<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject t) {
				if (!isError) {
					cityDatas = t.optJSONArray("list");
					datas = new String[cityDatas.length()];
					for (int i = 0; i < cityDatas.length(); i++) {
						String name = cityDatas.optJSONObject(i).optString("name");
						// A name of fewer than two characters, including the empty string
						// optString gives when the key is missing, is replaced by the row's
						// provinceName; this is why changeCityByCityName matches on both keys.
						if(name == null || name.length() < 2){
							name = cityDatas.optJSONObject(i).optString("provinceName");
						}
						datas[i] = name;
					}
					SourceDateList = filledData(datas);
					Collections.sort(SourceDateList, pinyinComparator);
					// A new adapter replaces the one made in initViews; the sidebar listener and
					// filterData read the adapter field, so they follow the new one.
					adapter = new SortAdapter(SearchCityActivity.this,
							SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					Prompt.showToast(SearchCityActivity.this, "没有找到该城市");
				}
				Prompt.hideLoading();
			}
		}, query);
	}
	
	public void changeCityByCityName(final String cityName) {
		JSONObject cityData = null;
		// cityData is set to null on each non-matching pass, so with no rows, or after a full scan
		// with no match by name or provinceName, it is null and nothing happens.
		for(int i=0;i<cityDatas.length();i++){
			JSONObject item = cityDatas.optJSONObject(i);
			if(item.optString("name").equals(cityName)){
				cityData = item;
				break;
			}else if(item.optString("provinceName").equals(cityName)){
				cityData = item;
				break;
			}
			cityData = null;
		}
		// Only a found row changes global state; the district callback then leaves for
		// MainActivity whether or not the district request failed.
		if(cityData != null){
			DemoApplication.cityData = cityData;
			FindDistrictBLL districtBLL = new FindDistrictBLL(this, queue);
			districtBLL.findDistrict(new CallBack<JSONObject>() {
				@Override
				public void run(boolean isError, JSONObject t) {
					if(!isError){
						Prompt.hideLoading();
						// changeCity and area are set only on success; on error, cityData has
						// already been replaced but the old area list stays.
						DemoApplication.changeCity = cityName;
						DemoApplication.area = t.optJSONArray("list");
						Prompt.showToast(SearchCityActivity.this, "切换成功");
					}
					Prompt.hideLoading();
					Intent intent = new Intent(SearchCityActivity.this,MainActivity.class);
					// CLEAR_TOP returns to an existing MainActivity in the task and removes the
					// activities above it, and finish() removes this screen as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("changeCity");	
					startActivity(intent);
					finish();
				}
			}, cityData.optInt("code"));
		}
	}
	
	private void initViews() {
		Util.getInstance().setHeadView(this, "城市选择");
		mClearEditText = (EditText)findViewById (R.id.edit);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a prompt instead of querying.
				if(mClearEditText.getText().toString().trim().length() == 0){
					Prompt.showToast(SearchCityActivity.this, "请输入城市名称");
				}else {
					currentCity = mClearEditText.getText().toString().trim();
					searchCity(currentCity);
				}
			}
		});
		
		// 实例化汉字转拼音类
		haNziToPinyin = HANziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();
		// Empty until the city list loads, so the filter box and the sidebar find no rows before that.
		adapter = new SortAdapter(this, SourceDateList);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		LayoutInflater inflater = LayoutInflater.from(this);
		// 加载页眉
		View view = inflater.inflate(R.layout.city_item, null);
		text = (TextView)view.findViewById(R.id.title);
		text.setText(DemoApplication.city);
		sortListView.addHeaderView(view);
		
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				if (position == 0) { // 头项被点击
					// The header's text is the current city name, so choosing it runs the switch
					// again for that city.
					currentCity = text.getText().toString();
					changeCityByCityName(currentCity);
				}else {
					// position-1 undoes the header offset to reach the adapter row.
					String name = ((SortModel)adapter.getItem(position-1)).getName();
					changeCityByCityName(name);
				}
			}
		});
		
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
 
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	/**
	 * Builds one SortModel per name, using as the sort letter the uppercased first character of
	 * the name's pinyin, or "#" when that pinyin is empty or does not start with A–Z. For example,
	 * pinyin "beijing" gives "B", while a name whose pinyin starts with a digit gives "#".
	 */
	private List<SortModel> filledData(String [] date){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = getPinYin(date[i]);
			String sortString = "";
			//汉字转换成拼音
			if(pinyin!=null && !pinyin.equals("")){
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	private void filterData(String filterStr){
    	List<SortModel> filterDateList = new ArrayList<SortModel>();
    	// With an empty filter the full list itself is used, so the sort below reorders
    	// SourceDateList in place.
    	if(TextUtils.isEmpty(filterStr)){
    		filterDateList = SourceDateList;
    	}else{
    		filterDateList.clear();
    		for(SortModel sortModel : SourceDateList){
    			String name = sortModel.getName();
    			// A row matches if the text occurs anywhere in the name, or if its lowercase
    			// pinyin starts with the text; for example "bei" matches a name whose pinyin is
    			// "beijing". Matching is case-sensitive, so uppercase input can match only the
    			// name itself.
    			if(name.indexOf(filterStr.toString()) != -1 || getPinYin(name).startsWith(filterStr.toString())){
    				filterDateList.add(sortModel);
    			}
    		}
    	}
    	// 根据a-z进行排序
    	Collections.sort(filterDateList, pinyinComparator);
    	adapter.updateListView(filterDateList);
    }
	
	// 汉字转换成拼音
	public String getPinYin(String input){
		ArrayList<HANziToPinyin.Token> tokens = haNziToPinyin.get(input);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HANziToPinyin.Token token : tokens) {
				// 类型 2 为拼音
				if (2 == token.type) {
					// Tokens of other types contribute their source text unchanged.
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		// The check runs before lowercasing, so only an exact uppercase match is replaced, and
		// that replacement is returned lowercase like every other result.
		return sb.toString().equals("ZHONGQINGSHI")?"chongqingshi":sb.toString().toLowerCase();
	}
}
