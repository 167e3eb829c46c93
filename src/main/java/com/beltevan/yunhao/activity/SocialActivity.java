/*
 * Hosts a two-tab social screen in which a radio group switches between a contacts fragment and a
 * circle fragment inside one container. Each fragment is created lazily the first time its button
 * is checked, tagged, and stamped with the id of the button that selects it. Later switches only
 * show or hide fragments that already exist, matching each fragment's click id against the checked
 * button. The activity keeps both fragment references in fields, and backPress reads the circle
 * one to close its comment popup.
 */
package com.beltevan.yunhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltevan.yunhao.fragment.BaseFragment;
import com.beltevan.yunhao.social.FragmentCircle;
import com.beltevan.yunhao.social.FragmentContacts;
import com.galtedex.R;

import java.util.List;

public class SocialActivity extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener {
    RadioGroup radioGroup;
    FragmentManager fragmentManager;
    FragmentCircle circle;
    FragmentContacts contacts;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_social);
        radioGroup = (RadioGroup) findViewById(R.id.socialGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached before the contacts button is checked, so that check fires
        // onCheckedChanged and creates the contacts fragment as the first tab, unless it was restored.
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager has restored the fragments, without their click ids.
        circle = (FragmentCircle) fragmentManager.findFragmentByTag("circle");
        contacts = (FragmentContacts) fragmentManager.findFragmentByTag("contacts");
        if (circle != null) circle.setClickId(R.id.friendcircle);
        if (contacts != null) contacts.setClickId(R.id.contacts);
        ((RadioButton) findViewById(R.id.contacts)).setChecked(true);
    }

    /**
     * 根据所选的RadioButton加载对应Fragment
     *
     * @param radioGroup
     * @param i
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The lazy branches run only while the matching field is still null, so each fragment is
        // added to the container at most once.
        if (i == R.id.friendcircle && circle == null) {
            fragmentManager.beginTransaction().hide(contacts).commit();//隐藏已显示的Fragment
            circle = new FragmentCircle();
            //记录Fragment对应的RadioButton的Id
            circle.setClickId(R.id.friendcircle);
            fragmentManager.beginTransaction().add(R.id.container, circle, "circle").commit();
        } else if (i == R.id.contacts && contacts == null) {
            contacts = new FragmentContacts();
            contacts.setClickId(i);//如上
            fragmentManager.beginTransaction().add(R.id.container, contacts, "contacts").commit();
        } else {
            // Every fragment held by the manager is cast to BaseFragment here, so only
            // BaseFragment subclasses may be added to it.
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment f : fragments) {
                //对应关系：点击的radioButton如果等于即将显示的Fragment的id，显示即将显示的Fragment
                //      否则隐藏不需要显示的Fragment
                if (i == ((BaseFragment) f).getClickId()) {
                    fragmentManager.beginTransaction().show(f).commit();
                } else {
                    fragmentManager.beginTransaction().hide(f).commit();
                }
            }
        }
    }
    /**
     * Does nothing unless the circle fragment exists and its comment popup is showing.
     */
    public void backPress() {
        if(circle != null){
            if(circle.pop_comment.isShowing()){
                // A zero delay still queues the dismiss on the handler's looper, so it runs after
                // the current call returns rather than inside it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circle.pop_comment.dismiss();
                    }
                },0);
            }
        }
    }
}
