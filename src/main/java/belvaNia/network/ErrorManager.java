/*
 * Turns network failures into user-facing text and passes them to AppManager.ViewError through one
 * lazily created instance, whose init step fills mApp. Use getInstance to get it: an instance made
 * with new skips init, so mApp stays null when sendError runs.
 */
package belvaNia.network;

import belvaNia.manager.AppManager;

public class ErrorManager {
	
	public enum ErrorType {
		NONE,
		CONNECT_SOCKET,
		CLOSE_SOCKET,
		CONNECT_NOT,
		ATTEMPT_MAX,
		READ_BUF_SIZE,
		READ_SOCKETERROR,
		SEND_SOCKETERROR,
		GET_STREAM,
		THREAD_SLEEP,
		ALIVE_ERROR,
		WIFI_CHANGE,
		RECEIVE_EXCEPTION,
		NOT_HADE
	}
	
	AppManager mApp;
	ErrorType mError;
	
	private static ErrorManager mThis;
	
	
	private void init() {
		mApp = AppManager.getInstance();
	}
	
	public void sendError(ErrorType err) {
		mApp.ViewError(err);
	}
	
	public static String getTitle() {
		return "네트워크 장애";
	}
	
	public static String getMessage(ErrorType err) {
		String msg = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.";
		
		// NONE and every type not listed get the connection-ended text from default. A null err
		// throws NullPointerException at the switch.
		switch(err) {
		case CONNECT_SOCKET:
			msg = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.\t";
			break;
			
		case NOT_HADE:
			msg = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.\t";
			break;

		case SEND_SOCKETERROR:
			msg = "서버에서 응답이 없습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.";
			break;
			
		default:
			msg =  "네트워크에 문제가 있어 접속이 종료되었습니다.";
			break;
		}
		
		return msg;
	}
	
	public static ErrorManager getInstance() {
		if(mThis == null) {
			mThis = new ErrorManager();
			mThis.init();
		}
		return mThis;
	}
}
