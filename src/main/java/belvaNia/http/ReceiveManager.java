package belvaNia.http;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import belvaNia.manager.AppManager;
import belvaNia.manager.DataManager;

/**
 * Turns a web answer into what its screen reads and hands it to the front screen through
 * AppManager.onReceive, with the Procedure ordinal as Message.what.
 * - result answers {"result": n, "msg": text}: arg1 = n, obj = text;
 * - lists (a JSON array, Kakao "documents") go into the DataManager lists.
 * An empty or unreadable answer arrives as Procedure.EXCEPTION with a message in obj.
 */
public class ReceiveManager {
	private static final String MSG_NETWORK = "네트워크 연결이 원활하지 않습니다. 잠시 후 다시 시도해주세요.";
	private static ReceiveManager instance = null;

	public static ReceiveManager getInstance() {
		if (instance == null) {
			instance = new ReceiveManager();
		}
		return instance;
	}

	public void recv(Procedure proc, String res) {
		DataManager mData = DataManager.getInstance();
		Message msg = new Message();
		msg.what = proc.ordinal();
		msg.obj = res;

		try {
			switch (proc) {
			case ie_App_JinJuRider_MobileAuthSMS:
			case ie_App_JinJuRider_MobileAuthSMSCheck:
			case INIRiderAppReqrealbill:
				JSONObject json = new JSONObject(res);
				msg.arg1 = json.getInt("result");
				msg.obj = json.getString("msg");
				break;
			case ie_Customer_BankListGet:
				mData.m_obj_bank_list.setData(JsonManager.get(res));
				break;
			case ie_App_Rider_GetRiderPos:
				mData.ListGetRiderPos.setData(JsonManager.get(res));
				break;
			case PROC_LOCATION_SEARCH_ADDRESS:
				mData.m_obj_address_list.setData(JsonManager.get(res, "documents"));
				break;
			case PROC_LOCATION_SEARCH_KEYWORD:
				mData.m_obj_keyword_list.setData(JsonManager.get(res, "documents"));
				break;
			case PROC_LOCATION_SEARCH_DAUM_CAMERA:
				mData.m_obj_map_address.setData(JsonManager.get(res, "documents"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			msg.what = Procedure.EXCEPTION.ordinal();
			msg.arg1 = 0;
			msg.obj = MSG_NETWORK;
		}

		AppManager.getInstance().onReceive(msg);
	}
}
