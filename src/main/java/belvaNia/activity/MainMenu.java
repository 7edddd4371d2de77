/*
 * Shows the menu tab as a grid of fourteen entries and turns a tap into the matching screen or
 * action by grid position. The icon array, the title array and the switch in onItemClick share
 * that position order, so an entry must be added or moved in all three. Each resume sends
 * CMD_DONES. When that reply or a caba-change message is handled, the DONE tab label on the tab
 * host is refreshed through the MainForm that AppManager holds.
 */
package belvaNia.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import belvaNia.manager.Protocol;

public class MainMenu extends Base implements AdapterView.OnItemClickListener {
	// -----------------------------------------------------
	// Resource ID Setting
	// -----------------------------------------------------
	private static final int[] m_MenuIconID = {
			/* INFO */R.drawable.ic_info,
			/* MONEY */R.drawable.ic_money,
			/* BANKOUT */R.drawable.ic_weekly,
			/* TONGJANG */R.drawable.ic_tongjang,
			/* Card Cancel */R.drawable.ico_cardch,
			/* REPORT */R.drawable.ic_report,
			/* OPTION */R.drawable.ic_option, /* CABA */
			R.drawable.ic_caba,
			/* MEMO */R.drawable.ic_phone,
			/* BOARD */R.drawable.ic_board, /* SITECALL */
			R.drawable.ic_order, /* PRICE */
			R.drawable.ic_price, /* RiderScoreList */
			R.drawable.ic_score,
			/* APP EXIT */R.drawable.ic_app_exit
	};

	private static final int[] m_MenuTitle = {
			/* INFO */R.string.title_rider_info,
			/* MONEY */R.string.title_money_list,
			/* BANKOUT */R.string.title_bank_out,
			/* TONGJANG */R.string.title_tongjang_list,
			/* Card Cancel */R.string.title_card_list,
			/* REPORT */R.string.title_report,
			/* OPTION */R.string.title_option, /* CABA */
			R.string.title_caba,
			/* MEMO */R.string.title_rider_memo,
			/* BOARD */R.string.title_board_list, /* SITECALL */
			R.string.title_site_call, /* PRICE */
			R.string.title_price_list, /* RiderScoreList */
			R.string.title_score,
			/* APP EXIT */R.string.title_app_exit
	};
	// -----------------------------------------------------
	MainForm m_TabMain = null;

	// -----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_menu);
		// -----------------------------------------------------
		GridView gv = (GridView) findViewById(R.id.gv_menu);
		gv.setAdapter(new MenuAdapter());
		gv.setOnItemClickListener(this);
		// -----------------------------------------------------
		m_TabMain = mApp.getTabMain();
		// -----------------------------------------------------
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the done list on every return to this tab; the reply lands in onRecvDoneS,
		// which refreshes the tab count.
		mApp.sendCmd(Protocol.CMD_DONES);
	}

	// -----------------------------------------------------
	public class MenuAdapter extends BaseAdapter {
		// -----------------------------------------------------
		@Override
		public final int getCount() {
			// -----------------------------------------------------
			return m_MenuIconID.length;
			// -----------------------------------------------------
		}

		/**
		 * Entries carry no data object, so the position itself is returned, and it also serves as
		 * the item id.
		 */
		@Override
		public final Object getItem(int position) {
			// -----------------------------------------------------
			return position;
			// -----------------------------------------------------
		}

		@Override
		public final long getItemId(int position) {
			// -----------------------------------------------------
			return position;
			// -----------------------------------------------------
		}

		// -----------------------------------------------------
		@Override
		public View getView(int i, View v, ViewGroup vg) {
			// -----------------------------------------------------
			if (v == null) {
				// A layout is inflated only when no recycled view is passed in; a reused view is
				// rebound with the icon, title and visibility for position i.
				v = MainMenu.this.getLayoutInflater().inflate(
						R.layout.item_menu, null);
				// --------------------------------------------------
			}
			// -----------------------------------------------------
			Drawable d = MainMenu.this.getDrawable(MainMenu.this,
					m_MenuIconID[i]);
			// -----------------------------------------------------
			TextView tv = (TextView) v.findViewById(R.id.tv_menu_title);
			// -----------------------------------------------------
			tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			// Visibility is set on every call because recycled views keep the state of their last
			// position. Entry 2 is shown only while virtual-account use is on, and entry 7 is
			// always hidden.
			tv.setText(m_MenuTitle[i]);
			// -----------------------------------------------------
			// BANKOUT
			if (i == 2 && !mData.DataLogin.m_bVaccUse)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(View.VISIBLE);
			// -----------------------------------------------------
			// CABA
			if (i == 7)
				v.setVisibility(View.GONE);
			// -----------------------------------------------------
			return v;
			// -----------------------------------------------------
		}
		// -----------------------------------------------------
	}

	// -----------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// -----------------------------------------------------
		switch (position) {
		case 0:// INFO
			mApp.onChangeNextActivity(RiderInfo.class);
			break;
		case 1:// MONEY
			mApp.onChangeNextActivity(MoneyList.class);
			break;
		case 2:// BANKOUT
			// Bank-out opens only while virtual-account use is on; otherwise a toast is shown.
			if (mData.DataLogin.m_bVaccUse)
				mApp.onChangeNextActivity(ActivityBankOut.class);
			else
				mApp.ViewToast("준비중입니다.");
			break;
		case 3:// TONGJANG
			mApp.onChangeNextActivity(TongjangList.class);
			break;
		case 4:// CARD
			mApp.onChangeNextActivity(CardCallList.class);
			break;
		case 5:// REPORT
			mApp.onChangeNextActivity(RiderReport.class);
			break;
		case 6:// OPTION
			mApp.onChangeNextActivity(Option.class);
			break;
		case 7:// CABA
			if (mData.DataLogin.m_bVaccUse)
				mApp.onChangeNextActivity(CabaAdd.class);
			else
				mApp.ViewToast("준비중입니다.");
			break;
		case 8:// MEMO
			// A memo already received is shown from the values cached on AppManager; otherwise
			// CMD_MEMO requests it.
			if (mApp.m_bRecvMemo)
				mApp.ViewMemo(mApp.m_sMemoTitle, mApp.m_sMemoDate,
						mApp.m_sMemoBody);
			else
				mApp.sendCmd(Protocol.CMD_MEMO);
			break;
		case 9:// BOARD
			mApp.onChangeNextActivity(BoardList.class);
			break;
		case 10:// SITECALL
			mApp.onChangeNextActivity(SiteCall.class);
			break;
		case 11:// PRICE
			mApp.onChangeNextActivity(PriceList.class);
			break;
		case 12:// RIDERSCORE
			mApp.onChangeNextActivity(RScoreList.class);
			break;
		case 13:// APPEXIT
			// Routes to this class's onBackPressed, so tapping the exit entry and pressing back
			// give the same prompt.
			onBackPressed();
			break;
		}
		// -----------------------------------------------------
	}

	@Override
	public void onRecvDoneS(Message msg) {
		super.onRecvDoneS(msg);
		// m_TabMain comes from AppManager in onCreate, which MainForm sets before it builds its
		// tabs. This refreshes the count on the DONE tab label after the base class handles the
		// reply.
		m_TabMain.onCountReset();
	}

	@Override
	public void onRecvCabaChange(Message msg) {
		super.onRecvCabaChange(msg);
		m_TabMain.onCountReset();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the base class's exit prompt instead of closing
		// this tab's activity.
		AlertAppExit();
	}

}
