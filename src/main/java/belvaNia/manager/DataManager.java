/*
 * A process-wide store for the app's state: login, order lists and detail, saved location and GPS
 * settings, and map, bank and rider-position results. Callers reach one shared DataManager through
 * getInstance and read or write its public fields directly. Several nested holders turn a
 * JSONArray into items with setData, which empties the old contents first. The non-static nested
 * classes need an enclosing DataManager, so their single instances are built as fields of the
 * singleton.
 */
package belvaNia.manager;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import belvaNia.http.JsonManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager 
{
	//C콜 콜수단 갯수
	static public final int CABA_LOCATE_COUNT = 4;

	public static class ObjOrderCostChange
	{
		public int CID = 0;
		public int Cmd = 0;
		public int Success = 0;
		public int OrderID = 0;
	}
	public static class ObjBaechaAlert
	{
		public View m_View = null;
	}

	public static class objBankOutListGet
	{
		public int ReqCash = 0;
		public String BankName = "";
		public  String AccountNum = "";
		public  String AccountName = "";
		public  String Memo = "";
		public  String RegDate = "";
	}

	/**
	 * This is an inner class, not static, so an instance exists only through a DataManager; the
	 * singleton holds one in m_obj_company_Account.
	 */
	public class objCompanyAccount
	{
		public String BANKNAME =  "";
		public String ACCOUNTNUMBER =  "";
		public String ACCOUNTNAME =  "";
		public String CONFIRMMSG =  "";
		public int CONFIRMOK = 0;
		public int 	nMisu = 0;
		public int 	nCardCallMoney = 0;
		public String REQUSECNT =  "";
		public String REQFEEMSG = "";
	}

	public class objBankListGet
	{
		public class Item
		{
			public String BankName = "";
			public int SettleCD;
		};
		
		private Vector<Item> mList = new Vector<Item>();
		/**
		 * Empties the list first, then builds one Item per array element and hands it to
		 * JsonManager.copy. If an element is not an object, JSONException stops the loop, and the
		 * items added before that point stay in the list.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			mList.clear();
			for (int i = 0 ; i < jsonArray.length() ; i ++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				Item item = new Item();
				JsonManager.copy(obj, item);
				mList.add(item);
			}
		}
		/**
		 * Returns the stored Vector itself, so changes a caller makes to it change this holder's
		 * data.
		 */
		public Vector<Item> getList()
		{
			return mList;
		}
		public void clearList()
		{
			mList.clear();
		}
	}

	public class objGetDaumMapKeyWord
	{
		public class Item
		{
			public String formatted_address = "";
			public String place_name = "";
			public Double lat = 0.0, lng = 0.0;
			public  int nLat = 0;
			public int nLng = 0;
		};
		
		private Vector<Item> mList = new Vector<Item>();
		/**
		 * Reads address_name, place_name, x and y by name; getString and getDouble throw
		 * JSONException when a key is missing. x is stored as lng and y as lat. nLat and nLng are
		 * not set here and keep 0.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			mList.clear();
			
			for (int i = 0 ; i < jsonArray.length() ; i ++)
			{
				Item item = new Item();
				JSONObject obj = jsonArray.getJSONObject(i);
				item.formatted_address = obj.getString("address_name");
				item.place_name = obj.getString("place_name");
				item.lng =  obj.getDouble("x");
				item.lat =  obj.getDouble("y");
				mList.add(item);
			}
		}
		public Vector<Item> getList()
		{
			return mList;
		}
		public void clearList()
		{
			mList.clear();
		}
	}

	public class objGetDaumMapAddress
	{
		public class Item
		{
			public String formatted_address = "";
			public Double lat = 0.0, lng = 0.0;
		};
		
		private Vector<Item> mList = new Vector<Item>();
		/**
		 * Same parsing as the keyword list but without place_name. Each element must carry
		 * address_name, x and y, or the call throws partway and leaves a partly filled list.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			mList.clear();
			
			for (int i = 0 ; i < jsonArray.length() ; i ++)
			{
				Item item = new Item();
				JSONObject obj = jsonArray.getJSONObject(i);
				item.formatted_address = obj.getString("address_name");
				item.lng =  obj.getDouble("x");
				item.lat =  obj.getDouble("y");
				mList.add(item);
			}
		}
		public Vector<Item> getList()
		{
			return mList;
		}
		public void clearList()
		{
			mList.clear();
		}
	}

	public class objGetDaumMapCamera
	{
		/**
		 * Package-private fields; code in other packages reads them only through the getters
		 * below.
		 */
		String short_name = "";
		String ReplaceName = "";
		String FullName = "";
		String depth1 = "";
		String depth2 = "";
		String depth3 = "";

		/**
		 * Uses only the first array element, so an empty array throws JSONException. The address
		 * member is read as text and parsed again into an object before the region names are read.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject objAddr = jsonArray.getJSONObject(0);
			JSONObject obj = new JSONObject(objAddr.getString("address"));

			String strFullAddr = obj.getString("address_name");
			depth1 = obj.getString("region_1depth_name");
			depth2 = obj.getString("region_2depth_name");
			depth3 = obj.getString("region_3depth_name");

			// One pass turns each pair of spaces into one, so four spaces become two, not one.
			strFullAddr = strFullAddr.replace("  ", " ");
			setFullName(strFullAddr);
			// Removes every occurrence of depth1 and depth2, then every space. Example: full "A-si
			// B-gu C-dong 12" with depth1 "A-si" and depth2 "B-gu" gives "  C-dong 12" after the
			// two removals and "C-dong12" at the end.
			String strReplace = strFullAddr.replace(depth1, "");
			strReplace = strReplace.replace(depth2, "");
			strReplace = strReplace.replace(" ", "");
			setReplaceName(strReplace);
		}

		public void setReplaceName(String ReplaceName)
		{
			this.ReplaceName = ReplaceName;
		}

		public void setFullName(String FullName)
		{
			this.FullName = FullName;
		}
		public String GetFullname()
		{
			return FullName;
		}
		public String GetReplacename()
		{
			return ReplaceName;
		}
		public String GetDepth1() { return depth1; }
		public String GetDepth2() { return depth2; }
		public String GetDepth3() { return depth3; }
	}
	
	/**
	 * Holds two parallel sets of four slots: the working ids and names (mArId, mArName) and the
	 * selected copy (mArSelectId, mArSelectName). An id of 0 marks an empty slot throughout.
	 */
	public static class ObjCabaItem
	{
		public ObjCabaItem()
		{
			// Field initializers run before the constructor body, so the arrays exist here; reset
			// replaces the null Strings they start with by "".
			reset();
		}
		public int 	mGuId = 0;
		public int[] mArId = new int[CABA_LOCATE_COUNT];
		public int[] mArSelectId = new int[CABA_LOCATE_COUNT];
		public String[] mArName = new String[CABA_LOCATE_COUNT];
		public String[] mArSelectName = new String[CABA_LOCATE_COUNT];
		public boolean m_bUse = false;
		/**
		 * Clears both slot sets to 0 and "" but leaves mGuId and m_bUse untouched.
		 */
		public void reset()
		{
			for (int i = 0 ; i < mArId.length ; i ++)
			{
				mArId[i] = 0;
				mArSelectId[i] = 0;
				mArName[i] = "";
				mArSelectName[i] = "";
			}
		}
		/**
		 * Joins the names of the selected slots whose id is nonzero, in slot order, and wraps them
		 * in brackets. Example: ids {3,0,7,0} with names {"X","","Y",""} give "[X,Y]"; with no
		 * selected slot the result is "[]".
		 */
		public String getStringSelect()
		{
			String strT = "";
			boolean bAdd = false;
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArSelectId[i] != 0)
				{
					if(bAdd == false)
					{
						strT = mArSelectName[i];
						bAdd = true;
					}
					else
					{
						strT += ","+mArSelectName[i];
					}
				}
			}
			strT = "["+strT+"]";
			return strT;
		}
		/**
		 * Same join as getStringSelect, but over the working slots mArId and mArName.
		 */
		public String getString()
		{
			String strT = "";
			boolean bAdd = false;
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if (mArId[i] != 0)
				{
					if (bAdd == false)
					{
						strT = mArName[i];
						bAdd = true;
					}
					else
					{
						strT += "," + mArName[i];
					}
				}
			}
			strT = "["+strT+"]";
			return strT;
		}
		/**
		 * Because empty slots hold 0, isIdCheck(0) returns true whenever at least one working slot
		 * is empty.
		 */
		public boolean isIdCheck(int nId)
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArId[i] == nId)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Tests for a strictly positive id, so a slot holding a negative id does not count as in
		 * use.
		 */
		public boolean isIdUsing()
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArId[i] > 0)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Same as isIdCheck, but over the selected slots, so a 0 argument matches any empty
		 * selected slot.
		 */
		public boolean isIdCheckSelect(int nId)
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArSelectId[i] == nId)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Overwrites the selected set with the working set slot by slot; Strings are immutable, so
		 * sharing the references is enough.
		 */
		public void copyData()
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				mArSelectId[i] = mArId[i];
				mArSelectName[i] = mArName[i];
			}
		}
		/**
		 * Returns the first empty working slot, or -1 when all four are filled; callers must check
		 * for -1 before using the result as an index.
		 */
		public int getAddIdIndex()
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArId[i] == 0)
				{
					return i;
				}
			}
			return -1;
		}
		/**
		 * Returns true when any filled working slot equals either argument. Empty slots are
		 * skipped first, so passing 0 matches nothing.
		 */
		public boolean diffLocate(int nLocate,int nLocate2)
		{
			for (int i = 0 ; i < CABA_LOCATE_COUNT ; i ++)
			{
				if(mArId[i] != 0)
				{
					if(mArId[i] == nLocate || mArId[i] == nLocate2)
					{
						return true;
					}
				}
			}
			return false;
		}
	}

	public static class ObjBaechaRiderPos
	{
		public static class Item
		{
			public int x_pos = 0;
			public int y_pos = 0;
			public int r_num = 0;
			public String r_name = "";
			public String r_pda = "";
			public String r_hp_num = "";
			public int is_progress = 0;
			public int car_type = 0;
			public String car_number = "";
			public String marker_id = "";
		}

		private Vector<Item> mList = new Vector<Item>();
		/**
		 * Same clear-then-fill pattern as objBankListGet.setData, with each element copied into an
		 * Item by JsonManager.copy.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			mList.clear();
			for (int i = 0 ; i < jsonArray.length() ; i ++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				Item item = new Item();
				JsonManager.copy(obj, item);
				mList.add(item);
			}
		}
		public Vector<Item> getList()
		{
			return mList;
		}
	}
	public static class ObjOrderNumber 
	{
		public String m_title = "";
		public String m_call_no = "";
	}
	public static class ObjPrice 
	{
		public int m_Price = 0;
		public String m_SMemo = "";
		public String m_DMemo = "";
	}

	public static class ObjCancel 
	{
		public int Id = 0;
		public String Name = "";
	}
	public static class ObjOrderCount 
	{
		public int m_AccCount = 0;
		public int m_ReqCount = 0;
		public int m_Misu = 0;
		public int m_Temp = 0;
	}
	public static class ObjTongjang 
	{
		public int m_Param1 = 0;
		public int m_Param2 = 0;
		public int m_Param3 = 0;
		public int m_Param4 = 0;

		public String m_Date = "";
		public String m_Memo = "";
	}	
	public static class ObjRScore 
	{
		public String m_RName = "";
		public String m_szMemo = "";
		public int m_Add = 0;
		public int m_Sub = 0;
	}

	public static class ObjMoney
	{
		public int m_ItemID = 0;
		public int m_Money = 0;
		public boolean m_bChecked = false;
		public String m_Name = "";
		public String m_Date = "";
		public String m_Memo = "";
	}

	public static class ObjBoard 
	{
		public int m_ID = 0;
		public int m_Type = 0;
		public int m_Mode = 0;
		public String m_Title = "";
		public String m_Name = "";
		public String m_Body = "";
	}

	public static class ObjNotice 
	{
		public int m_ID = 0;
		public int m_Type = 0;
		public String m_Title = "";
		public String m_Date = "";
		public String m_Body = "";
	}
	
	/**
	 * Field-only holder for one order entry; ListOrder and ListDone hold these, and DataOrder and
	 * DataDone are two separate instances of it.
	 */
	public static class ObjOrder 
	{
		public int m_OrderID = 0;
		public int m_CenterID = 0;
		public int m_MainID = 0;
		public String m_SMemo = "";
		public String m_DMemo = "";
		public int m_State = 0;
		public int m_bCaba = 0;
		public int m_X = 0;
		public int m_Y = 0;
		
		public int m_Locate = 0;
		public int m_Locate2 = 0;
		public int m_CType = 0;
		public int m_Cost = 0;
		public int m_CostAdd = 0;
		public int m_PerCost = 0;
		public int m_Receipts = 0;	
		public int m_Distance = 0;
		

		public boolean m_bOutsider = false;
		public boolean m_bFreeCall = false;
		
		public int m_CouponMoney = 0;
		public int m_nCost = 0;
		public int m_nCuponType = 0;
		public int m_nCostType = 0;

		public long m_DelayCheckTime = 0;

		public String m_CallNum = "";
		public int m_CoID = 0;

		public String m_OrderDate = "";

		public long m_TouchTimeMillis = 0;
		public long m_DisplayTimeMillis = 0;
	}	
	public static class ObjSaveGPS 
	{
		public double m_Longitude = 0;
		public double m_Latitude = 0;
		public double m_Altitude = 0;
		public double m_TempLongitude = 0;
		public double m_TempLatitude = 0;
		public double m_TempAltitude = 0;

		public boolean m_bGPSSend = false;
		public boolean m_bGPSState = false;
		public boolean m_bGPSView = true;
		public boolean m_bGPSRecvUpdate = false;
		public String m_ProviderName = "";
		public String m_Name = "";

		public boolean m_bNetworkProvider = false;
		public boolean m_bGPSProvider = false;
	}
	public static class ObjSaveNotice 
	{
		public int m_ViewType = 0;
		public int m_SortType = 0;
	}
	public static class ObjSaveLocate 
	{
		public int m_ID = 0;
		public int m_X = 0;
		public int m_Y = 0;
		public int m_SuDongRadius = 0;
		public int m_AutoRadius = 0;
		public boolean m_bAutoCall = false;
		
		
		/**
		 * Declared final, so every ObjSaveLocate carries 2 here and no code can change it.
		 */
		public final int m_nViewCall = 2;
		public int m_GID = 0;
		public int m_Locate = 0;
		public int m_Locate2 = 0;
		public boolean m_bSearch = false;
		
		public String m_SearchData = "";
		public String m_LocateName = "";
		public String m_LocateAddress = "";
		public String m_LocateDepth1 = "";
		public String m_LocateDepth2 = "";
		public String m_LocateDepth3 = "";

		/**
		 * Starts true, unlike most flags in these holders, which start false; m_bGPSView in
		 * ObjSaveGPS also starts true.
		 */
		public boolean m_bGPSUse = true;
	}

	public static class ObjArea 
	{
		public int m_ID = 0;
		public int m_X = 0;
		public int m_Y = 0;
		public String m_Name = "";
	}
	public static class ObjGu 
	{
		public int m_ID = 0;
		public String m_Name = "";
		public int m_OrderCnt = 0;
	}
	public static class ObjOrderDetail 
	{
		public int m_OrderID = 0;
		public int m_State = 0;
		public int m_CType = 0;
		public int m_Cost = 0;
		public int m_CostAdd = 0;
		public int m_Receipts = 0;	
		public int m_PosX = 0;	
		public int m_PosY = 0;
		public int m_Locate = 0;
		public int m_DLocate = 0;
		public int m_DLocate2 = 0;
		public int m_DoneTimeCheck = 0;
		public int m_BaechaType = 0;
		public int m_CouponMoney = 0;
		/**
		 * -1 is the cleared value. onDataODetailClear restores -1 here, not 0.
		 */
		public int m_RemainSec = -1;
		public int m_CouponType = 0;
		public int m_CostType = 0;
		public int m_WaitCost = 0;
		public int m_WayPointCost = 0;
		public int m_nCredit = 0;
		
		public String m_SMemo = "";
		public String m_DMemo = "";
		public String m_CoName = "";
		public String m_CallWhen = "";
		public String m_CallTime = "";
		public String m_GroupName = "";
		public String m_CallNumCus1 = "";
		public String m_CallNumCus2 = "";
		public String m_CallNumRider = "";
		public String m_CallNumMemo = "";
		public String m_CuName = "";
		public String m_SPre = "";
		public String m_SRemark = "";
		public String m_Remark = "";
		public String m_AccTime = "";
		public boolean m_MyOrder = false;
		public int m_bCaba = 0;

		public int m_DPosX = 0;
		public int m_DPosY = 0;

		public int m_DPosX_Navi = 0;
		public int m_DPosY_Navi = 0;
	}
	public static class ObjLogin 
	{
		public int m_ReOrderTime = 0;
		public int m_nServerTime = 0;
		public int m_nDelayLogTime = 0;
		public int m_nRState = 0;
		public int m_nRCenterCoID = 0;
		public int m_nRMainCoID = 0;

		public boolean m_bLogin = false;
		public boolean m_bCabaRider = false;
		public boolean m_bVaccUse = false;
		public boolean m_bNoCardView = false;
		public boolean m_bCostView = false;
		
		public String m_AccName = "";
		public String m_Title = "";
		public String m_Body = "";
		
		public boolean m_bWork = false;
		public boolean m_bWorkOff = false;
		public int m_nOrderDelay = 0;
		public int m_nRiderGrade = 0;

		public int	m_nRiderFakeGps = 0;
	}
	
	/**
	 * All of these are created once, together with the singleton, and are shared by every caller
	 * of getInstance; code changes them in place or by setting the public fields.
	 */
	public ObjLogin 		DataLogin = new ObjLogin();
	public ObjNotice 		DataNotice = new ObjNotice();
	public ObjBoard			DataBoard = new ObjBoard();
	public ObjOrder			DataOrder = new ObjOrder();
	public ObjOrder			DataDone = new ObjOrder();
	public ObjOrderDetail	DataODetail = new ObjOrderDetail();
	public ObjOrderCount	DataOCount = new ObjOrderCount();
	public ObjSaveLocate	SaveLocate = new ObjSaveLocate();
	public ObjSaveGPS		SaveGPS = new ObjSaveGPS();
	public ObjSaveNotice	SaveNotice = new ObjSaveNotice();
	public ObjCabaItem		DataCaba = new ObjCabaItem();
	public Vector<ObjOrder> 		ListOrder = new Vector<ObjOrder>();
	public Vector<ObjOrder> 		ListDone = new Vector<ObjOrder>();
	public Vector<ObjNotice> 		ListNotice = new Vector<ObjNotice>();
	public Vector<ObjBoard> 		ListBoard = new Vector<ObjBoard>();
	public Vector<ObjOrderNumber> 	ListOrderCall = new Vector<ObjOrderNumber>();
	public Vector<ObjGu>			ListGu = new Vector<ObjGu>();
	public Vector<ObjArea> 			ListArea = new Vector<ObjArea>();
	public Vector<ObjGu>			ListCabaGu = new Vector<ObjGu>();
	public Vector<ObjArea> 			ListCabaArea = new Vector<ObjArea>();
	public Vector<ObjMoney> 		ListMoney = new Vector<ObjMoney>();
	public Vector<ObjRScore> 		ListRScore = new Vector<ObjRScore>();
	public Vector<ObjTongjang> 		ListTongjang = new Vector<ObjTongjang>();
	public Vector<ObjPrice> 		ListPrice = new Vector<ObjPrice>();
	public Vector<String> 			ListRiderInfo = new Vector<String>();
	public Vector<Integer> 			ListRiderReport = new Vector<Integer>();
	
	public Map<Integer, Integer>	MapDelOrder = new HashMap<Integer, Integer>();
	
	public Vector<ObjCancel> 		ListCancelType = new Vector<ObjCancel>();
	public Vector<ObjBaechaAlert> 	ListBaechaView = new Vector<ObjBaechaAlert>();
	/**
	 * A wrapper, not a Vector; read its items through getList after setData has filled them.
	 */
	public ObjBaechaRiderPos 		ListGetRiderPos = new ObjBaechaRiderPos();

	public Vector<String> 			ListPackageApps = new Vector<String>();

	/**
	 * These inner-class objects are bound to this DataManager when it is built, which is why they
	 * can be created here as field initializers.
	 */
	public objGetDaumMapCamera 		m_obj_map_address = new objGetDaumMapCamera();
	public objGetDaumMapAddress		m_obj_address_list = new objGetDaumMapAddress();
	public objGetDaumMapKeyWord		m_obj_keyword_list = new objGetDaumMapKeyWord();
	public objBankListGet			m_obj_bank_list = new objBankListGet();
	public objCompanyAccount		m_obj_company_Account = new objCompanyAccount();
	public Vector<objBankOutListGet>	m_obj_bankout_list = new Vector<objBankOutListGet>();
	public ObjOrderCostChange		m_obj_order_cost_change = new ObjOrderCostChange();

	public String					m_region_1depth_name = "";//시도 이름 DepthName
	public String					m_region_2depth_name = "";//시구군 이름 DepthName
	public String					m_region_3depth_name = "";//읍면동 이름 DepthName

	
	private static DataManager mThis = null;
	/**
	 * Creates the DataManager on the first call and returns that same object on every later call,
	 * so all state below is shared by whoever calls it.
	 */
	public static DataManager getInstance()
	{
		if(mThis == null) 
			mThis = new DataManager();
		return mThis;
	}
	
	/**
	 * Fields are reset in place instead of replacing the object, so any code holding the
	 * DataODetail reference sees the cleared values.
	 */
	public void onDataODetailClear()
	{
		DataODetail.m_OrderID = 0;
		DataODetail.m_State = 0;
		DataODetail.m_CType = 0;
		DataODetail.m_Cost = 0;		
		DataODetail.m_CostAdd = 0;
		DataODetail.m_Receipts = 0;
		DataODetail.m_PosX = 0;
		DataODetail.m_PosY = 0;
		DataODetail.m_Locate = 0;
		DataODetail.m_DLocate = 0;
		DataODetail.m_DLocate2 = 0;
		DataODetail.m_DoneTimeCheck = 0;
		DataODetail.m_BaechaType = 0;
		DataODetail.m_CouponMoney = 0;
		DataODetail.m_RemainSec = -1;
		DataODetail.m_CouponType = 0;
		DataODetail.m_CostType = 0;
		DataODetail.m_WaitCost = 0;
		DataODetail.m_WayPointCost = 0;
		DataODetail.m_nCredit = 0;
		DataODetail.m_SMemo = "";
		DataODetail.m_DMemo = "";
		DataODetail.m_CoName = "";
		DataODetail.m_CallWhen = "";
		DataODetail.m_CallTime = "";
		DataODetail.m_GroupName = "";		
		DataODetail.m_CallNumCus1 = "";		
		DataODetail.m_CallNumCus2 = "";
		DataODetail.m_CallNumRider = "";
		DataODetail.m_CallNumMemo = "";
		DataODetail.m_CuName = "";
		DataODetail.m_SPre = "";
		DataODetail.m_SRemark = "";
		DataODetail.m_Remark = "";
		DataODetail.m_AccTime = "";
		DataODetail.m_MyOrder = false;
		DataODetail.m_bCaba = 0;
		DataODetail.m_DPosX = 0;
		// m_DPosX_Navi and m_DPosY_Navi are not reset here, so they keep their values across a
		// clear.
		DataODetail.m_DPosY = 0;
	}
}
