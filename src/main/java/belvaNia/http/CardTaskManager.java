/*
 * Runs the same POST-and-read cycle as BohumTaskManager for requests started by
 * HttpManager.onCardSend. The body is written to each non-null URL as UTF-8 form data, and the
 * text of the last response is kept. A failure either ends the task at once with an empty string
 * or, when noRetry is false, sleeps two seconds and retries the whole URL list. onPostExecute
 * delivers the result on the main thread to post, tagged with proc's ordinal.
 */
package belvaNia.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CardTaskManager extends AsyncTask<URL, Integer, String> {
	private static final String CHARSET_NAME = "UTF-8";
	/**
	 * Connect and read limits in milliseconds; going past either one throws and enters the retry
	 * path.
	 */
	private static final int TIMEOUT_CONNECT = 4000;// 4秒
	private static final int TIMEOUT_READ = 4000;// 4秒
	private static final int RECONNECT_COUNT = 10;
	private static final int RECONNECT_SLEEP = 2000;// 2秒
	private Procedure proc;
	private boolean noRetry = true;
	private Handler post;
	private String body = "";

	public CardTaskManager(Procedure proc, Handler post, String body) {
		this.proc = proc;
		this.post = post;
		this.body = body;
		// The short constructor sets noRetry to true, which means one attempt and no retries.
		this.noRetry = true;

	}

	public CardTaskManager(Procedure proc, boolean noRetry, Handler post, String body) {
		this.proc = proc;
		this.post = post;
		this.body = body;
		this.noRetry = noRetry;
	}

	@Override
	protected String doInBackground(URL... urls) {
		int reconnect_count = 0;
		String res = "";
		while (true) {
			try {
				for (URL url : urls) {
					if (url == null)
						continue;
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(TIMEOUT_CONNECT);
					conn.setReadTimeout(TIMEOUT_READ);

					conn.setDefaultUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
					conn.connect();
					
					StringBuffer sb = new StringBuffer();
					sb.append(this.body);
					
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), CHARSET_NAME);
					PrintWriter pw = new PrintWriter(wr);
						pw.write(sb.toString());
						pw.flush();
					
					InputStreamReader isr = new InputStreamReader(conn.getInputStream(), CHARSET_NAME);
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb2 = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						sb2.append(line + "\n");
					}
					
					res = sb2.toString();

				}
				break;
			} catch (Exception e) {
				if (noRetry){
					res = "";
					break;
				}	
				try {
					Thread.sleep(RECONNECT_SLEEP);
				} catch (InterruptedException e1) {
				}
				// Counting starts at 0 and the increment follows the test, so the task gives up on
				// the eleventh failure in a row.
				if (reconnect_count++ >= RECONNECT_COUNT){
					res = "";
					break;
				}
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {

		// doInBackground always returns a non-null result, so this only skips the case where no
		// Handler was given.
		if (result != null) {
			if (post != null) {
				Message msg = new Message();
				msg.what = proc.ordinal();
				msg.obj = result;
				post.sendMessage(msg);
			}
		}

	}
}
