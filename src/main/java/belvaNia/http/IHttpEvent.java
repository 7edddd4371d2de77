/*
 * Callback for HTTP results; its constant gives every implementer the shared HttpManager.
 */
package belvaNia.http;

import android.os.Message;

public interface IHttpEvent {

	HttpManager			mHttp		= HttpManager.getInstance();

	void onReceiveEvent(Message msg, Procedure proc);
}
