/*
 * Hosts the main tabbed screen: four tabs, each running its own activity, with indicators restyled
 * from a color theme chosen by mApp.m_OrderColor. onCreate registers this activity with AppManager
 * and builds the tabs. If no login is recorded, it then restarts Loading and kills the process.
 * Theme resources sit in parallel arrays indexed by that color number. onSetTheme caches the
 * indicator views in rlTabs, which onUpdateTheme, onTabChanged and onCountReset later restyle. Tab
 * switches requested elsewhere arrive through mApp.m_next_tab_tag and are applied in onCreate and
 * onResume. Back press opens an exit dialog.
 */
package belvaNia.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;
import belvaNia.manager.Protocol;

public class MainForm extends TabActivity implements TabHost.OnTabChangeListener {
	// ---------------------------------------------------------
	public static final String TAG_TAB_ORDER = "TAB_ORDER";
	public static final String TAG_TAB_DONE = "TAB_DONE";
	public static final String TAG_TAB_NOTICE = "TAB_NOTICE";
	public static final String TAG_TAB_MENU = "TAB_MENU";

	/**
	 * Holds only the " : N" suffix after initTabHost, and the whole DONE label once onCountReset
	 * has run.
	 */
	private String count_tag = "";
	/**
	 * TAG_TABS, TITLE_TABS, CLASS_TABS and the columns of ICON_TABS are parallel: index i
	 * describes the same tab everywhere, and index 1 (DONE) is the tab whose label carries the
	 * order count.
	 */
	private final String TAG_TABS[] = { TAG_TAB_ORDER, TAG_TAB_DONE,
			TAG_TAB_NOTICE, TAG_TAB_MENU };
	private final String TITLE_TABS[] = { "오더", "진행", "공지", "메뉴" };
	private final Class<?> CLASS_TABS[] = { OrderListNew.class, DoneList.class,
			NoticeList.class, MainMenu.class };
	/**
	 * Slots stay null until onSetTheme fills them from the TabWidget; every loop over this array
	 * stops at the first null.
	 */
	private RelativeLayout rlTabs[] = new RelativeLayout[TAG_TABS.length];

	/**
	 * Indexed as ICON_TABS[m_OrderColor][tab index]; rows follow the same theme order as every
	 * other theme array here (blue, pink, green, gray, yellow, purple, emerald). For example,
	 * theme 2 on tab 3 gives the green menu icon.
	 */
	private final int ICON_TABS[][] = {
			// blue
			{
			/* ORDER */R.drawable.selector_tab_icon_order_blue,
			/* DONE */R.drawable.selector_tab_icon_done_blue,
			/* NOTICE */R.drawable.selector_tab_icon_notice_blue,
			/* MENU */R.drawable.selector_tab_icon_menu_blue },
			// pink
					{
					/* ORDER */R.drawable.selector_tab_icon_order_pink,
					/* DONE */R.drawable.selector_tab_icon_done_pink,
					/* NOTICE */R.drawable.selector_tab_icon_notice_pink,
			/* MENU */R.drawable.selector_tab_icon_menu_pink },
			// green
					{
					/* ORDER */R.drawable.selector_tab_icon_order_green,
					/* DONE */R.drawable.selector_tab_icon_done_green,
					/* NOTICE */R.drawable.selector_tab_icon_notice_green,
			/* MENU */R.drawable.selector_tab_icon_menu_green },
			// gray
					{
					/* ORDER */R.drawable.selector_tab_icon_order_gray,
					/* DONE */R.drawable.selector_tab_icon_done_gray,
					/* NOTICE */R.drawable.selector_tab_icon_notice_gray,
			/* MENU */R.drawable.selector_tab_icon_menu_gray },
			// yellow
					{
					/* ORDER */R.drawable.selector_tab_icon_order_yellow,
					/* DONE */R.drawable.selector_tab_icon_done_yellow,
					/* NOTICE */R.drawable.selector_tab_icon_notice_yellow,
			/* MENU */R.drawable.selector_tab_icon_menu_yellow },
			// purple
					{
					/* ORDER */R.drawable.selector_tab_icon_order_purple,
					/* DONE */R.drawable.selector_tab_icon_done_purple,
					/* NOTICE */R.drawable.selector_tab_icon_notice_purple,
			/* MENU */R.drawable.selector_tab_icon_menu_purple },
			// emerald
					{
					/* ORDER */R.drawable.selector_tab_icon_order_emerald,
					/* DONE */R.drawable.selector_tab_icon_done_emerald,
					/* NOTICE */R.drawable.selector_tab_icon_notice_emerald,
			/* MENU */R.drawable.selector_tab_icon_menu_emerald }
			// ---------------------------------------------------------
	};

	/**
	 * One entry per theme, chosen by m_OrderColor. ColorStateList picks the first state set that
	 * matches, and the empty set matches every state, so the selected entry must stay before it:
	 * selected labels are white and all others gray.
	 */
	private ColorStateList clrStates[] = {
			// blue
			new ColorStateList(new int[][] {
					// selected
					new int[] { android.R.attr.state_selected },
					// not selected
					new int[] {} }, new int[] { Color.WHITE,
					Color.parseColor("#777777") }),
			// pink
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }),
			// green
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }),
			// gray
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }),
			// yellow
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }),
			// purple
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }),
			// emerald
					new ColorStateList(
							new int[][] {
									// selected
									new int[] { android.R.attr.state_selected },
									// not selected
									new int[] {} },
							new int[] { Color.WHITE,
									Color.parseColor("#777777") }) };

	/**
	 * onUpdateTheme checks m_OrderColor against this array's length only, so BG_BUTTONS,
	 * SHAPE_BUTTONS, TAB_SELECTOR, TAB_BG, clrStates and the rows of ICON_TABS must all keep the
	 * same seven entries.
	 */
	private final int[] BG_BUTTONS = { // 1.blue
			R.drawable.button_bg_blue,
			// 2.pink
			R.drawable.button_bg_pink,
			// 3.green
			R.drawable.button_bg_green,
			// 4.gray
			R.drawable.button_bg_gray,
			// 5.yellow
			R.drawable.button_bg_yellow,
			// 6.purple
			R.drawable.button_bg_purple,
			// 7.emerald
			R.drawable.button_bg_emerald,
	};

	private final int[] SHAPE_BUTTONS = { // 1.blue
			R.drawable.button_shape_blue,
			// 2.pink
			R.drawable.button_shape_pink,
			// 3.green
			R.drawable.button_shape_green,
			// 4.gray
			R.drawable.button_shape_gray,
			// 5.yellow
			R.drawable.button_shape_yellow,
			// 6.purple
			R.drawable.button_shape_purple,
			// 7.emerald
			R.drawable.button_shape_emerald,
	};

	private final int TAB_SELECTOR[] = {
			// 1. Blue
			R.drawable.selector_tab_theme_blue,
			// 2. Pink
			R.drawable.selector_tab_theme_pink,
			// 3. Green
			R.drawable.selector_tab_theme_green,
			// 4. Gray
			R.drawable.selector_tab_theme_gray,
			// 5. Yellow
			R.drawable.selector_tab_theme_yellow,
			// 6. Purple
			R.drawable.selector_tab_theme_purple,
			// 7. Emerald
			R.drawable.selector_tab_theme_emerald };

	private final int TAB_BG[] = {
			// 1. Blue
			R.drawable.selector_tab_context_bg_blue,
			// 2. Pink
			R.drawable.selector_tab_context_bg_pink,
			// 3. Green
			R.drawable.selector_tab_context_bg_green,
			// 4. Gray
			R.drawable.selector_tab_context_bg_gray,
			// 5. Yellow
			R.drawable.selector_tab_context_bg_yellow,
			// 6. Purple
			R.drawable.selector_tab_context_bg_purple,
			// 7. Emerald
			R.drawable.selector_tab_context_bg_emerald };

	// ---------------------------------------------------------
	// Manager
	// ---------------------------------------------------------
	AppManager mApp = AppManager.getInstance();
	/**
	 * Both managers are process-wide singletons, and this activity reads and writes their fields
	 * directly, e.g. the theme index, the pending tab tag and the login state.
	 */
	DataManager mData = DataManager.getInstance();
	// ---------------------------------------------------------
	TabHost m_TabHost = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.app_name) + " [ver." + String.valueOf(113)
				+ "]");
		// ----------------------------------------------
		// Set first: the tab screens that initTabHost creates read it in their onCreate.
		mApp.setTabMain(this);
		// ----------------------------------------------
		initTabHost();
		// ----------------------------------------------
		osKillCheck();
		// ----------------------------------------------
	}

	public void osKillCheck() {
		// When the shared login flag is false, Loading is started as a launcher entry and the
		// current process is killed. startActivity runs first so the request is handed to the
		// system before the process ends.
		if (!mData.DataLogin.m_bLogin) {
			// 로그인 상태가 아니면 Loading 화면을 다시 띄우고 프로세스를 종료
			Intent i = new Intent(this, Loading.class);
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void initTabHost() {
		m_TabHost = getTabHost();
		m_TabHost.setOnTabChangedListener(this);
		// ----------------------------------------------
		if (Base.countOrder != 0)
			count_tag = " : " + Base.countOrder;
		else
			count_tag = "";
		// Only tab 1 gets the count suffix, so a countOrder of 3 gives the DONE label "진행 : 3" and
		// a count of 0 leaves the plain title. Each indicator is created without an icon; icons
		// are set later by onUpdateTheme.
		for (int i = 0; i < TAG_TABS.length; i++) {
			if (i != 1)
				m_TabHost
						.addTab(m_TabHost
								.newTabSpec(TAG_TABS[i])
								.setIndicator(TITLE_TABS[i], null)
								.setContent(new Intent(this, CLASS_TABS[i])));
			else {
				m_TabHost
						.addTab(m_TabHost
								.newTabSpec(TAG_TABS[i])
								.setIndicator(TITLE_TABS[i] + count_tag, null)
								.setContent(new Intent(this, CLASS_TABS[i])));
			}
		}
		// ----------------------------------------------
		mApp.m_bThemeUpdate = true;
		// The theme flag is forced on just above, so the onUpdateTheme call below restyles the new
		// tabs even if an earlier run cleared it.
		onTabWidgetStyle(m_TabHost.getTabWidget());
		onTabWidgetEvent(m_TabHost.getTabWidget());
		// onSetTheme must fill rlTabs before onUpdateTheme runs, or the update loop stops at the
		// first null slot.
		onSetTheme();
		onUpdateTheme();
		// ----------------------------------------------
		// The tab the login asked for (RecvGuS), else the notices; onSetTabChanged clears the request.
		onSetTabChanged(mApp.m_next_tab_tag.equals("") ? TAG_TAB_NOTICE : mApp.m_next_tab_tag);
		// ----------------------------------------------
	}

	/**
	 * Replaces each tab's default click handling. Every child is tagged with TAG_TABS[i], so the
	 * listener can tell which tab was pressed, which assumes the widget has no more children than
	 * TAG_TABS.
	 */
	private void onTabWidgetEvent(TabWidget tabwidget) {
		// ------------------------------------------
		for (int i = 0; i < tabwidget.getChildCount(); i++) {// １つずつのタブをボタンとして
			tabwidget.getChildAt(i).setTag(TAG_TABS[i]);
			tabwidget.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						// ----------------------------------------------------
						@Override
						public void onClick(View v) {
							boolean bChange = true;
							String sTabName = v.getTag().toString();
							// ----------------------------------------------------
							if (sTabName.equals(TAG_TAB_ORDER)) {
								// While the login reply's state is 1, the ORDER tab cannot be
								// entered: the login's title and body are shown as an alert, and
								// the current tab stays selected.
								if (mData.DataLogin.m_nRState == 1) {
									mApp.ViewAlert(mData.DataLogin.m_Title, mData.DataLogin.m_Body,
											Protocol.ALERT_OPTION.NONE);
									onUpdateTheme();
									bChange = false;
								}
							}
							// ----------------------------------------------------
							if (bChange)
								getTabHost().setCurrentTabByTag(sTabName);
							// ----------------------------------------------------
						}
					});
			// ------------------------------------------
		}
		// ------------------------------------------
	}

	/**
	 * Uses reflection to replace TabWidget's private bottom strip drawables with the theme's
	 * background, both sides alike. If those fields are absent, it calls setStripEnabled(false) to
	 * hide the strip instead. Any other exception is dropped, including an out-of-range theme
	 * index, because TAB_BG is indexed here without a bounds check.
	 */
	private void onTabWidgetStyle(TabWidget tabwidget) {
		try {
			Field leftStripField = tabwidget.getClass().getDeclaredField(
					"mBottomLeftStrip");
			Field rightStripField = tabwidget.getClass().getDeclaredField(
					"mBottomRightStrip");
			// ---------------------------------------------------------
			if (!leftStripField.isAccessible())
				leftStripField.setAccessible(true);
			// ---------------------------------------------------------
			if (!rightStripField.isAccessible())
				rightStripField.setAccessible(true);
			// ---------------------------------------------------------
			int theme_index = mApp.m_OrderColor;
			int drawable = TAB_BG[theme_index];
			// ---------------------------------------------------------
			leftStripField.set(tabwidget, this.getResources().getDrawable(
					drawable));
			rightStripField.set(tabwidget, this.getResources().getDrawable(
					drawable));
			// ---------------------------------------------------------
		} catch (NoSuchFieldException e) {
			try {
				Method stripEnabledMethod = tabwidget.getClass()
						.getDeclaredMethod("setStripEnabled", boolean.class);
				stripEnabledMethod.invoke(tabwidget, false);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The theme is applied before super.onResume, and a tab requested while this screen was hidden
	 * (non-empty m_next_tab_tag) is selected afterwards.
	 */
	@Override
	protected void onResume() {
		// -------------------------------------
		onUpdateTheme();
		// -------------------------------------
		super.onResume();
		// -------------------------------------
		if (!mApp.m_next_tab_tag.equals(""))
			onSetTabChanged(mApp.m_next_tab_tag);
		// -------------------------------------
	}

	/**
	 * Runs only while mApp.m_bThemeUpdate is set and clears it first. An out-of-range index
	 * therefore logs once and leaves the flag off. For index 2 it applies the green selector,
	 * background, icons and text colors, and it publishes the green button resources on mApp.
	 */
	private void onUpdateTheme() {
		if (mApp.m_bThemeUpdate) {
			mApp.m_bThemeUpdate = false;
			// ------------------------------------------------------------
			int index = mApp.m_OrderColor;
			// ------------------------------------------------------------
			if (index < 0 || index >= BG_BUTTONS.length) {
				Log.e("QMainForm", "Order Color Index Error!!!");
				return;
			}
			// ------------------------------------------------------------
			int drawableSelector = TAB_SELECTOR[index];
			int drawableBg = TAB_BG[index];
			ColorStateList clrState = clrStates[index];
			// ------------------------------------------------------------
			mApp.m_BtnBgResID = BG_BUTTONS[index];
			mApp.m_BtnShapeResID = SHAPE_BUTTONS[index];
			// ------------------------------------------------------------
			LinearLayout ll = (LinearLayout) m_TabHost.getChildAt(0);
			ll.setBackgroundDrawable(this.getResources()
					.getDrawable(drawableBg));
			// ------------------------------------------------------------
			for (int i = 0; i < rlTabs.length; i++) {
				if (rlTabs[i] == null)
					break;
				// Tab내파일 Background설정
				rlTabs[i].setBackgroundResource(drawableSelector);
				// Tab내 첫번째 View의 ImageView에 ICON(Image)설정
				ImageView imgview = (ImageView) rlTabs[i].getChildAt(0);
				imgview.setImageDrawable(this.getResources().getDrawable(
						ICON_TABS[index][i]));
				// Tab내 두번째 View의 TextView에 ColorState설정
				TextView textview = (TextView) rlTabs[i].getChildAt(1);
				textview.setTextColor(clrState);
				textview.setTypeface(null, Typeface.BOLD);
			}
			// ------------------------------------------------------------
		}
	}

	/**
	 * Caches each tab indicator in rlTabs and sets its fixed sizing. The icon gets a 10-pixel top
	 * padding, and the label gets 16 (setTextSize's default unit is sp) with bottom gravity.
	 * Colors and images are left to onUpdateTheme.
	 */
	private void onSetTheme() {
		// ----------------
		LinearLayout ll = (LinearLayout) m_TabHost.getChildAt(0);
		TabWidget tabwidget = (TabWidget) ll.getChildAt(0);
		// ----------------
		int iCount = tabwidget.getChildCount();
		// The tab child count must not exceed rlTabs.length, which is the number of tabs.
		for (int i = 0; i < iCount; i++) {
			// ---------------------------------------------------------------
			rlTabs[i] = (RelativeLayout) tabwidget.getChildAt(i);
			// ---------------------------------------------------------------
			ImageView imgview = (ImageView) rlTabs[i].getChildAt(0);
			imgview.setPadding(0, 10, 0, 0);
			// ---------------------------------------------------------------
			TextView textview = (TextView) rlTabs[i].getChildAt(1);
			textview.setTextSize(16);
			textview.setGravity(Gravity.BOTTOM);
			// ---------------------------------------------------------------
		}
	}

	/**
	 * Clears the pending request before switching so that onResume does not apply it again.
	 * setCurrentTabByTag calls onTabChanged when the tab actually changes.
	 */
	public void onSetTabChanged(String SelectTabName) {
		mApp.m_next_tab_tag = "";
		mApp.m_SelectTabName = SelectTabName;
		m_TabHost.setCurrentTabByTag(mApp.m_SelectTabName);
	}

	/**
	 * Rebuilds the tab-1 label from Base.countOrder. With a count of 5 it reads "진행 : 5".
	 * Afterwards count_tag holds the whole label, not just the suffix. Does nothing until
	 * onSetTheme has filled rlTabs[1].
	 */
	public void onCountReset() {
		if (rlTabs[1] != null) {
			 if (Base.countOrder != 0) count_tag = " : " + Base.countOrder;
			 else  count_tag = "";
			 count_tag = TITLE_TABS[1] + count_tag;
			 TextView textview = (TextView) rlTabs[1].getChildAt(1);
			 textview.setText(count_tag);
		}
	}

	@Override
	public void onTabChanged(String SelectTabName) {
		// Only the selected tab's label gets a 1-pixel shadow; the others get radius 0, which
		// draws no shadow.
		for (int i = 0; i < rlTabs.length; i++) {
			if (rlTabs[i] == null)
				break;
			TextView textview = (TextView) rlTabs[i].getChildAt(1);
			// ----------------------------------------------------------
			if (SelectTabName.equals(TAG_TABS[i]))
				textview.setShadowLayer(1, 1, 1, Color.parseColor("#717171"));
			else
				textview.setShadowLayer(0, 0, 0, Color.parseColor("#777777"));
		}
		// ----------------------------------------------------------
		if (!SelectTabName.equals(TAG_TAB_ORDER)) {
			// Leaving for any tab other than ORDER sets the recall-stop flag and turns recall mode
			// off in AppManager.
			mApp.m_bReCallStop = true;
			mApp.m_bReCallMode = false;
		}
		// ----------------------------------------------------------
		mApp.m_SelectTabName = SelectTabName;
		// ----------------------------------------------------------
	}

	/**
	 * True only when the shared order count's m_AccCount is above zero.
	 */
	private boolean isAccOrderCheck() {
		if (mData.DataOCount.m_AccCount > 0)
			return true;
		return false;
	}

	@Override
	public void onBackPressed() {
		// A back press during finishing is ignored, so no dialog is built on a closing activity.
		if (isFinishing())
			return;
		// --------------------------------------------------------
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_app_exit, null);
		// --------------------------------------------------------
		AlertDialog.Builder alert = new AlertDialog.Builder(MainForm.this);
		alert.setTitle(R.string.label_app_exit_title);
		alert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		alert.setMessage(R.string.label_app_exit_msg);
		alert.setView(layout);
		// --------------------------------------------------------
		alert.setPositiveButton(R.string.label_app_exit_btn_ok,
				new DialogInterface.OnClickListener() {
					// ----------------------------------------------------
					@Override
					public void onClick(DialogInterface d, int w) {
						// Confirming exit marks the app as exiting and brings Loading forward.
						// FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing Loading,
						// and SINGLE_TOP hands it the intent instead of creating a new one. This
						// screen then finishes.
						mApp.m_bAppExit = true;
						Intent intent = new Intent(MainForm.this,
								Loading.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MainForm.this.startActivity(intent);
						MainForm.this.finish();
					}
				});
		// --------------------------------------------------------
		if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
			alert.setNeutralButton(R.string.label_app_exit_btn_work_off_ok,
					new DialogInterface.OnClickListener() {
						// ----------------------------------------------------
						@Override
						public void onClick(DialogInterface d, int w) {
							mApp.m_bAppExit = true;
							mApp.sendCmd(Protocol.CMD_WORKOFF);
						}
					});
		}
		// --------------------------------------------------------
		alert.setNegativeButton(R.string.label_app_exit_btn_cancel, null);
		alert.show();
		// --------------------------------------------------------
	}
}
