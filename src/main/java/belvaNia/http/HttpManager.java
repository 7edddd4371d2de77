/*
 * Lazily created singleton that turns a Procedure and its parameters into URLs and request bodies
 * through SendManager and starts one AsyncTask per request. Plain sends use TaskManager, card
 * sends use CardTaskManager and bohum sends use BohumTaskManager. Each task reports back through
 * the single handler field, which passes the text to ReceiveManager.recv.
 */
package belvaNia.http;

import android.os.Handler;
import android.os.Message;

import java.net.URL;

public class HttpManager {
	private static HttpManager		instance;
	private ReceiveManager			receive;
	private SendManager				send;

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
			instance.init();
		}
		return instance;
	}

	private void init() {
		receive = ReceiveManager.getInstance();
		send = SendManager.getInstance();
	}

	public URL get(Procedure proc, String... parameters) {
		return send.get(proc, parameters);
	}

	public URL cardget(Procedure proc) {
		return send.cardget(proc);
	}
	public URL bohumget(Procedure proc) {
		return send.bohumget(proc);
	}
	
	public void send(Procedure proc) {
		exec(proc, get(proc));
	}

	public void send(Procedure proc, String... parameters) {
		exec(proc, get(proc, parameters));
	}
	public void onCardSend(IHttpEvent evt, Procedure proc, boolean bNoRetry, String... parameters) {
		execcard(proc, bNoRetry, send.CardBodyformat(parameters), cardget(proc));
	}
	
	public void onBohumSend(Procedure proc, boolean bNoRetry, String... parameters) {
		bohumexec(proc, bNoRetry, send.BohumBodyformat(parameters), bohumget(proc));
	}

	public void onBohumNotFormatSend(Procedure proc, boolean bNoRetry, String... parameters) {
		bohumexec(proc, bNoRetry, send.BohumBodyNotformat(parameters), bohumget(proc));
	}
	
	public void send(Procedure proc, URL... url) {
		exec(proc, url);
	}

	private void exec(Procedure proc, URL... url) {
		new TaskManager(proc, handler).execute(url);
	}
	
	private void execcard(Procedure proc, boolean bNoRetry, String body , URL... url) {
		new CardTaskManager(proc, bNoRetry, handler, body).execute(url);
	}
	private void bohumexec(Procedure proc, boolean bNoRetry, String body , URL... url) {
		new BohumTaskManager(proc, bNoRetry, handler, body).execute(url);
	}

	/**
	 * This Handler binds to the looper of the thread that first calls getInstance, so that thread
	 * must have a looper, as the main thread does. msg.what is mapped back to its Procedure
	 * through values().
	 */
	private final Handler	handler	= new Handler() {
		public void handleMessage(Message msg) {
			Procedure proc = Procedure.values()[msg.what];
			receive.recv(proc, (String) msg.obj);
		}
	};
}
