/*
 * Runs the tabbed main screen: the checked id of a RadioGroup picks which fragment fills the
 * container. Each fragment is created on its first selection; after that the existing one is shown
 * by matching its click id, and the others are hidden. The launch extras go to the home fragment
 * and can reveal the sencha tab. A "LOGOUT" broadcast ends the process, and the location service
 * is started when no city change is stored and stopped in onDestroy. Activity results either
 * refresh the cart or are handed to the static file-upload callback.
 */
package com.beltevan.yunhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltevan.DemoApplication;
import com.beltevan.bll.LocationBLL;
import com.beltevan.yunhao.fragment.BaseFragment;
import com.beltevan.yunhao.fragment.FragmentCart_;
import com.beltevan.yunhao.fragment.FragmentHome;
import com.beltevan.yunhao.fragment.FragmentMerchant;
import com.beltevan.yunhao.fragment.FragmentMessage;
import com.beltevan.yunhao.fragment.FragmentMine;
import com.beltevan.yunhao.fragment.FragmentSencha_;
import com.galtedex.R;

import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Set from outside this class; onActivityResult consumes it once and then clears it, so only
	 * one pending file choice is answered.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 3;

	RadioGroup group;
	FragmentHome home;
	FragmentMessage info;
	FragmentMerchant merchant;
	FragmentMine mine;
	FragmentManager fm;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		System.out.println(DemoApplication.shopData.toString());
		// Only the token is restored here, even though onSaveInstanceState writes several more
		// keys.
		if (savedInstanceState != null) {
			DemoApplication.token = savedInstanceState.getString("token");
		}
		

		init();
	}
	private RadioButton rb_merchant;
	FragmentSencha_ sencha;
	FragmentCart_ cart;
	void init() {
		bundle=getIntent().getExtras();
		// The sencha tab is made visible only when the launch extras carry sencha=true, which
		// MemberTypeActivity adds for any non-ordinary membership row.
		if(bundle!=null&&bundle.getBoolean("sencha", false)){
			((RadioButton)findViewById(R.id.sencha)).setVisibility(View.VISIBLE);
		}
		// changeCity must be non-null here; an empty value means no city has been chosen yet, so
		// location lookup is started.
		if (DemoApplication.changeCity.equals("")) {
			startService(new Intent(this, LocationBLL.class));
		}
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("LOGOUT"));
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(listener);
		fm = getSupportFragmentManager();
		// The click must come after the listener and fm are set, otherwise the home fragment is
		// never created and onNewIntent has no home to call.
		Button btn = (Button) findViewById(R.id.home);
		btn.performClick();
		rb_merchant = (RadioButton) findViewById(R.id.merchane);
		updateMerchane(getIntent().getBooleanExtra("isOpenUnion", false));
	}

	private void updateMerchane(boolean isOpenUnion) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "changeCity" action is routed to the merchant fragment; every other new intent makes
		// home reload its shop info.
		if (intent.getAction() != null
				&& intent.getAction().equals("changeCity")) {
			merchant.changeCity();
		} else {
			updateMerchane(intent.getBooleanExtra("isOpenUnion", false));
			home.findShopInfo(true);
		}
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each creation branch runs only while that tab's fragment is still null. It hides all
			// fragments, builds the new one, stores checkedId as its click id so later selections
			// can find it, and adds it to the container.
			if ((checkedId == R.id.home) && (home == null)) { // 当是首页的时候
				hideFragment();
				home = new FragmentHome();
				home.setClickId(checkedId); // 给它的clickId赋值
				// Only the home fragment receives the launch extras.
				home.setArguments(bundle);
				fm.beginTransaction().add(R.id.container, home).commit();
			} else if ((checkedId == R.id.message) && (info == null)) { // 当是信息的时候
				hideFragment();
				info = new FragmentMessage();
				info.setClickId(checkedId); // 同上，给它的clickId赋值
				fm.beginTransaction().add(R.id.container, info).commit();
			} else if ((checkedId == R.id.merchane) && (merchant == null)) { // 当是商家的时候
				hideFragment();
				merchant = new FragmentMerchant();
				merchant.setClickId(checkedId);
				fm.beginTransaction().add(R.id.container, merchant).commit();
			} else if ((checkedId == R.id.mine) && (mine == null)) { // 当是我自己的时候
				hideFragment();
				mine = new FragmentMine();
				mine.setClickId(checkedId);
				fm.beginTransaction().add(R.id.container, mine).commit();
			}
			
			else if ((checkedId == R.id.cart) && (cart == null)){
				hideFragment();
				cart=new FragmentCart_();
				cart.setClickId(checkedId);
				fm.beginTransaction().add(R.id.container, cart).commit();
			}
			else if ((checkedId == R.id.sencha) && (sencha == null)){
				hideFragment();
				sencha=new FragmentSencha_();
				sencha.setClickId(checkedId);
				fm.beginTransaction().add(R.id.container, sencha).commit();
			}
			
			
			
			

			else { // 否则就从已经creat的fragment中获取，然后show
				// This path is reached once the selected tab already has a fragment. Every
				// fragment in the manager is cast to BaseFragment, and each is shown or hidden in
				// its own transaction.
				List<Fragment> list = fm.getFragments();
				for (Fragment f : list) {
					if (checkedId == ((BaseFragment) f).getClickId()) { // 相应的id与该fragment的clickId相等就让它显示
						fm.beginTransaction().show(f).commit();
						if (checkedId == R.id.message) {
							if (info != null) {
								// The message tab reloads only when the static refreshMessage flag
								// is set, and it clears the flag; the cart reloads every time it
								// is shown.
								if (refreshMessage) {
									info.refresh();
									refreshMessage = false;
								}
							}
						}else if(checkedId==R.id.cart){
							if(cart!=null){
								cart.refresh();
							}
						}
					
					} else { // 其余的要么没有被实例化 要么已经被creat了 把它们都给隐藏掉
						fm.beginTransaction().hide(f).commit();
					}
				}
			}
		}

		private void hideFragment() {
			// The list is null or empty before the first fragment is added, hence the guard.
			List<Fragment> list = fm.getFragments();
			if (list != null && list.size() > 0) {
				for (Fragment f : list) {
					fm.beginTransaction().hide(f).commit();
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("token", DemoApplication.token);
		outState.putString("city", DemoApplication.city);
		outState.putString("geoLng", DemoApplication.geoLng);
		outState.putString("geoLat", DemoApplication.geoLat);
		// cityData, type and area are saved through toString, so they must be non-null at this
		// point.
		outState.putString("cityData", DemoApplication.cityData.toString());
		outState.putString("type", DemoApplication.type.toString());
		outState.putString("area", DemoApplication.area.toString());
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LOGOUT")) {
				// finish followed by System.exit ends the whole process, not just this screen.
				MainActivity.this.finish();
				System.exit(0);

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		stopService(new Intent(this, LocationBLL.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back sends the task to the background instead of finishing, so the activity and
				// its fragments stay alive; the inner check is always true inside this case.
				this.moveTaskToBack(true);
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Adds five stars without clearing existing children, so calling it twice on the same layout
	 * gives ten.
	 */
	public static void setStar(LinearLayout ll_start, Context context,
			int startNo) {
		// Each image is inserted at index 0 while i counts down, so the final order is star 1 to 5
		// from left to right. For example, startNo=3 gives three checked stars followed by two
		// normal ones.
		for (int i = 5; i >0; i--) {
			ImageView image = new ImageView(context);
			if (i <= startNo) {
				image.setImageResource(R.drawable.start_check);
			} else {
				image.setImageResource(R.drawable.start_normal);
			}
			ll_start.addView(image, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 refreshes the cart fragment.
		if (requestCode == 2) {
			cart.refresh();
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// The callback is still invoked with null when the choice was cancelled or returned no
			// data, so the waiting upload always gets an answer.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * Consumed and reset by the message-tab branch of the tab listener.
	 */
	public static boolean refreshMessage = false;
}
