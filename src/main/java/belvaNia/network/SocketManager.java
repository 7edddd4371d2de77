/*
 * Keeps one TCP connection to the server in a lazily created singleton. connect drops any old
 * socket, opens a new one with a 10 s connect timeout and a 24 s read timeout, and starts a reader
 * thread. The reader loop in run keeps reading 8-byte heads and hands each one to
 * AppManager.onReceive. send writes off-thread through NetworkSendTask, and failures come back via
 * NetworkSendHandler. A read or send failure on a live connection tears it down with disConnect
 * and passes an ErrorType to ErrorManager.
 */
package belvaNia.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import belvaNia.manager.AppManager;
import belvaNia.manager.Protocol;
import belvaNia.network.ErrorManager.ErrorType;
import belvaNia.util.Util;

public class SocketManager implements Runnable {

	static final String TAG = SocketManager.class.getSimpleName();
	
	static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * A read blocked longer than this throws SocketTimeoutException. read catches it and returns
	 * null, which ends the reader loop.
	 */
	static final int READ_TIMEOUT = 24 * 1000;
	/**
	 * Worked example: a head must arrive within 11 read calls. Each partial read bumps recvCnt,
	 * and the 11th partial read (recvCnt 11 > 10) returns null.
	 */
	static final int ATTEMPT_CNT = 10;
	
	static final int HEAD_SIZE = 8;
	
	AppManager mApp;
	ErrorManager mError;
	Socket mSocket;
	InputStream mIstream;
	OutputStream mOstream;
	/**
	 * volatile so each reader sees a replacement at once. Once threadStart installs a new thread,
	 * an older reader fails its loop check and exits.
	 */
	volatile Thread mThread;
	boolean bRunningThread = false;
	private static SocketManager mThis;
	
	
	private void init() {
		mApp = AppManager.getInstance();
		mError = ErrorManager.getInstance();
	}
	
	private void threadStart() {
		bRunningThread = true;
		mThread = new Thread(this);
		mThread.start();
	}
	
	private void threadStop() {
		bRunningThread = false;
	}
	
	private boolean socketCreate(String addr, int port)
	{
		try
		{
			InetSocketAddress sockAddr = new InetSocketAddress(addr, port);

			mSocket = new Socket();
			mSocket.setKeepAlive(true);
			mSocket.setSoTimeout(READ_TIMEOUT);
			mSocket.connect(sockAddr, CONNECT_TIMEOUT);
			
			mIstream = mSocket.getInputStream();
			mOstream = mSocket.getOutputStream();
		}
		catch (Exception e) {
			// On failure mSocket may be set but unconnected. isConnected is then false, so this
			// only logs, and connect reports CONNECT_SOCKET itself.
			sendError("socketCreate", e, ErrorType.CONNECT_SOCKET);
		}
		
		return isConnected();
	}
	
	private void socketClose()
	{
		try
		{
			if (mIstream != null)
	            mIstream.close();
			
			if (mOstream != null)
				mOstream.close();
			
			if (mSocket != null) 
				mSocket.close();
		} 
		catch (IOException e) {
			Log("socketClose", e.getMessage());
		}
		finally {
			mIstream = null;
			mOstream = null;
			mSocket = null;
		}
	}
	
	
	public boolean connect(String addr, int port) {
		
		// Closing first stops the previous reader and stream before the fields are overwritten.
		disConnect();

		if(socketCreate(addr, port)) {
			threadStart();
			mApp.m_bGPSGoogleAPI = true;
		}
		else {
			mApp.m_bGPSGoogleAPI = false;
			// Needed because socketCreate can leave a created but unconnected socket in mSocket.
			disConnect();
			mError.sendError(ErrorType.CONNECT_SOCKET);
			return false;
		}
		return true;
	}
	
	public void disConnect(){
		// This only clears the flag. A reader blocked in read wakes because socketClose closes the
		// stream under it.
		threadStop();
		socketClose();
	}
	
	public boolean isConnected() {
		if(mSocket != null && mSocket.isConnected())
			return true;
		return false;
	}
	
	public void run() {
		try {
			// A reader left from an earlier connection stops: only the latest one reads.
			while(bRunningThread && mThread == Thread.currentThread()) {
				Thread.yield();
				// read gives null on end of stream, timeout or too many partial reads.
				byte[] buf = read(HEAD_SIZE);
				if(buf == null)
					throw new Exception();
				mApp.onReceive(buf);
			}			
		} catch(Exception e) {
			// Also reached after disConnect closes the stream; isConnected() is then false, so
			// sendError only logs. An earlier connection's reader leaves the new one alone.
			if (mThread == Thread.currentThread())
				sendError("run", e, ErrorType.READ_SOCKETERROR);
		}
	}
	
	public byte[] read(int bufSize) {

		if (!isConnected()) {
			Log("read", "Not Connected!!");
			return null;
		}

		byte[] buffer = new byte[bufSize];

		int dataLen = 0;
		int dataIdx = 0;
		int recvCnt = 0;

		try 
		{
			do {
				dataLen = mIstream.read(buffer, dataIdx, bufSize - dataIdx);

				if (dataLen == -1) {
					Log("read","Socket Error : -1");
					return null;
				}

				dataIdx += dataLen;

				// partial reads are retried at most ATTEMPT_CNT times
				if (dataIdx != bufSize) {
					recvCnt++;
					if (recvCnt > ATTEMPT_CNT) {
						Log("read","getData tri time over");
						return null;
					}
				} else
					break;

			} while (dataLen != -1);
		} catch (Exception e) {
			Log("read",e.toString());
			return null;
		}
		return buffer;
	}

	public boolean send(byte[] SendData) {

		try {
			if (SendData == null) {
				Log("send", "Empty Buffer!");
				return false;
			}

			if (!isConnected()) {
				Log("send", "Not Connected!!");
				return false;
			}

			OutputStream outStream = mOstream;
			if (outStream == null)
				return false;

			// The write happens later on an AsyncTask, so true means the write was queued, not
			// that it was written. Write errors arrive in NetworkSendHandler.
			new NetworkSendTask(NetworkSendHandler, SendData, mOstream).execute();

		} catch (Exception e) {
			sendError("send", e, ErrorType.SEND_SOCKETERROR);
			return false;
		}
		return true;
	}

	public byte[] getHead(int command) {
		byte[] headBuf= new byte[HEAD_SIZE];

		// One-element array, so both setByteWithInt calls share the same position holder.
		int[] index = new int[1];
		index[0] = 0;

		Util.setByteWithInt(headBuf, index, Protocol.CLIENT);
		Util.setByteWithInt(headBuf, index, command);
		
		return headBuf;
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that first calls getInstance.
	 * That thread must have a Looper.
	 */
	private Handler NetworkSendHandler = new Handler() {
		
		@Override
	    public void handleMessage(Message msg) {
	    	// An empty string is the success result from NetworkSendTask.
	    	if (!msg.obj.toString().equals("")) {
	    		sendError("send", msg.obj.toString(), ErrorType.SEND_SOCKETERROR);
	    	}
	    }
	};

	private void sendError(String where, Exception e, ErrorType errType) {
		// Only a live connection is torn down and reported. After disConnect, isConnected is
		// false, so later failures from the same connection are only logged.
		if(isConnected()) {
			disConnect();
			mError.sendError(errType);
		}
		Log(where, e.getMessage() + " Type : " + errType.name());
	}
	
	private void sendError(String where, String e, ErrorType errType) {
		if(isConnected()) {
			disConnect();
			mError.sendError(errType);
		}
		Log(where, e + " Type : " + errType.name());
	}
	
	public void Log(String method, String desc) {
		Log.e(TAG, "Function :: " + method + ", Message = " + desc);
	}

	public static SocketManager getInstance() {
		if(mThis == null) {
			mThis = new SocketManager();
			mThis.init();
		}
		return mThis;
	}
}
