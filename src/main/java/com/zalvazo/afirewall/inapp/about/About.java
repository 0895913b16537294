/*
 * An introduction screen of five swipeable pages, shown in a ViewPager with a circle indicator
 * that follows it. onCreate stores the running activity in the static mContext, which the static
 * page fragments use for text styles, the font asset and finishing the activity; onDestroy clears
 * it only if it still points to this instance. The adapter builds each page as an
 * ArrayListFragment whose position travels in its arguments bundle, and onCreateView picks a
 * layout by that position. The last page records that the introduction was seen when its start
 * button is tapped, and opens the store page through openActionView.
 */
package com.zalvazo.afirewall.inapp.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;

public class About extends AFirewallBaseAppCompatActivity {

	/**
	 * Parameter key that the start button on the last page sets to "1" before closing the screen.
	 */
	public static final String ABOUT_BEEN_REVIEWED_BEFORE = "about_had_been_reviewed_before";
	/**
	 * Page count returned by the adapter; positions 0 to 4 each get their own layout in
	 * onCreateView.
	 */
	static final int NUM_ITEMS = 5;

	AboutAdapter mAdapter;
	ViewPager mPager;
	/**
	 * Static so the static fragment class and its click listeners can reach the running activity.
	 */
	static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.fragment_pager_about);

		mAdapter = new AboutAdapter(getSupportFragmentManager());

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		CirclePageIndicator circleIndicator = (CirclePageIndicator)findViewById(R.id.circles);
		circleIndicator.setViewPager(mPager);
	}

	@Override
	protected void onDestroy() {
		// A newer About instance may already have replaced the static reference, and clearing only
		// our own keeps that newer one usable.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	/**
	 * FragmentPagerAdapter only calls getItem for positions whose fragment the fragment manager
	 * does not already hold, so each page must be buildable from its position alone.
	 */
	public static class AboutAdapter extends FragmentPagerAdapter {
		public AboutAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			return ArrayListFragment.newInstance(position);
		}

	}

	public static class ArrayListFragment extends Fragment {
		int mNum;

		/**
		 * The position goes into the arguments bundle rather than a field, so it survives the
		 * system recreating the fragment from saved state.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();

			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the fragment falls back to position 1, the second layout.
			mNum = getArguments() != null ? getArguments().getInt("num"):1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v;	
			if (mNum == 0){
				v = inflater.inflate(R.layout.introduction1, null);
				TextView afirewallVersion = (TextView) v.findViewById(R.id.afirewall_version);
				try {
					// If the package lookup fails, the stack trace is printed and both the version
					// text and the styled name are skipped, leaving the layout defaults.
					PackageInfo aFirewallPackageInfo = AFirewallApp.mContext.getPackageManager().getPackageInfo(AFirewallApp.mContext.getPackageName(), PackageManager.GET_META_DATA);
					afirewallVersion.setText(aFirewallPackageInfo.versionName);
					
					TextView appNameTextView = (TextView) v.findViewById(R.id.app_name);
					SpannableString appName = new SpannableString("aFirewall");
					// Each span covers one character (start inclusive, end exclusive) of
					// "aFirewall": index 1 (F) and 4 (e) get the red style, 2 (i) and 6 (a) the
					// blue one, and the other five letters the main style.
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameMainStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameRedStyle), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameBlueStyle), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameMainStyle), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameRedStyle), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameMainStyle), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameBlueStyle), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameMainStyle), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					appName.setSpan(new TextAppearanceSpan(About.mContext, R.style.AppNameMainStyle), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// The font is set on the whole view; the spans then layer per-letter styles
					// over it.
					Typeface tf= Typeface.createFromAsset(About.mContext.getAssets(), "fonts/times.ttf");
					appNameTextView.setTypeface(tf);
					appNameTextView.setText(appName,TextView.BufferType.SPANNABLE);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (mNum == 1){
				v = inflater.inflate(R.layout.introduction2, null);
			} else if (mNum == 2){
				v = inflater.inflate(R.layout.introduction3, null);
			} else if (mNum == 3) {
				v = inflater.inflate(R.layout.introduction4, null);
			} else if (mNum == 4) {
				v = inflater.inflate(R.layout.introduction5, null);
				Button rateButton = (Button) v.findViewById(R.id.rate_afirewall);
				WebView manyThanksWebView = (WebView) v.findViewById(R.id.thanks_translators);
				String manyThanksString = AFirewallApp.mContext.getString(R.string.translators);

				manyThanksWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// The translators string is rendered as HTML, so it can carry markup; the
				// transparent background lets the page background show behind it.
				manyThanksWebView.loadDataWithBaseURL(null, manyThanksString, "text/html", "UTF-8", null);
				manyThanksWebView.setBackgroundColor(Color.TRANSPARENT);

				Button startButton = (Button) v.findViewById(R.id.start_afirewall);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is written before finish, because the activity closes right
						// after this click.
						ParameterHelper.setValue(ABOUT_BEEN_REVIEWED_BEFORE, "1");
						((Activity)mContext).finish();
					}
				});
				rateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the store URI from this app's package name; failures are handled
						// inside openActionView.
						openActionView("market://details?id="+AFirewallApp.mContext.getPackageName());
					}
				});
			} else {
				// Any position outside 0 to 4 repeats the first layout, without the version or
				// styled name.
				v = inflater.inflate(R.layout.introduction1, null);
			}

			// Inflating with a null parent leaves the root without layout params, so FILL_PARENT
			// is set here to make the page fill the pager.
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
	}

	/**
	 * The intent is started from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required; any exception, such as no app able to handle the URI,
	 * shows a long toast instead.
	 */
	public static void openActionView(String url) {
		try {
			Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AFirewallApp.mContext.startActivity(updateIntent);
		} catch(Exception e){
			Toast.makeText(AFirewallApp.mContext, R.string.cannot_connect_title,Toast.LENGTH_LONG).show();
		}
	}	
}
