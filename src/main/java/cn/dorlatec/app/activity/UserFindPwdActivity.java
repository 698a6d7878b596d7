/*
 * Forgotten-password screen built as a two-page pager: page one is the account-entry layout and
 * page two the password-reset layout. fillViewPager inflates both once during setUpView. The
 * adapter serves those same View instances, adding them to and removing them from the container as
 * the pager asks.
 */
package cn.dorlatec.app.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.dorlatec.app.R;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.widget.VDScrollDisableViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserFindPwdActivity extends BaseActivity {

	VDScrollDisableViewPager viewpager;

	/**
	 * Page views in display order; the adapter's count and positions index this list, so it is
	 * filled before the adapter is set.
	 */
	List<View> listView = new ArrayList<View>();

	@Override
	protected void initHead() {
		setHeadTitle("忘记密码");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userregistphone);
	}

	@Override
	protected void findViewById() {
		viewpager = (VDScrollDisableViewPager) findViewById(R.id.viewpager);

	}

	@Override
	protected void setUpView() {
		fillViewPager();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * 填充viewpager
	 */
	private void fillViewPager() {
		listView.add(getViewone());
		listView.add(getViewtwo());
		setPagerAdapter();
	}

	private View getViewone() {
		return View.inflate(this, R.layout.pager_regist_useraccount, null);
	}

	protected View getViewtwo() {
		return View.inflate(this, R.layout.pager_findpwd, null);
	}

	/**
	 * 设置PagerAdapter
	 */
	private void setPagerAdapter() {
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return listView.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the View itself, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listView.get(position));
				return listView.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Only detaches the view; it stays in listView and is added again on the next
				// instantiateItem.
				container.removeView(listView.get(position));
			}

		});
	}
}
