package com.ms.engage.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public class PushListener implements Runnable {

	private static SoftReference<IPushListener> listenerRef = null;

	private Socket socket = null;
	private OutputStream outputStream = null;

	private static PushListener instance = null;

	// Server Connection Parameters
	private static String userId;
	private static String sessionKey;
	private static String clientKey;
	private static String pushUrl;
	private static int pushPort;

	// SSL Parameters
	private static boolean isSecure;
	boolean keepReading = true;

	String encodedRequest;
	private static int retryCount = 0;
	private boolean retryWithinThread;
	public EngageHeartbeatProcessor heartbeatProcessor;

	private static boolean connected = false;
	public static ISocketStateChanged socketStateChangedListener = null;

	private static String logTag = "PL";

	public static void setSecure(boolean isSecure) {
		PushListener.isSecure = isSecure;
	}

	private static SoftReference<PushService> pushServiceRef;

	private PushListener() {
		logTag = Utility.getTag(pushServiceRef.get(), "PushListener", "PL");
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public synchronized static PushListener getInstance() {
		Log.d(logTag, "getInstance " + instance);
		return instance;
	}

	public synchronized static PushListener getInstance(IPushListener listener, String userId, String sId, String clientKey, String pushUrl, int pushPort, SoftReference<PushService> pushServiceRef, ISocketStateChanged stateChangedListener) {
		listenerRef = new SoftReference<>(listener);
		PushListener.userId = userId;
		PushListener.sessionKey = sId;
		PushListener.clientKey = clientKey;
		PushListener.pushServiceRef = pushServiceRef;
		PushListener.pushUrl = pushUrl;
		PushListener.pushPort = pushPort;
		PushListener.socketStateChangedListener = stateChangedListener;
		Log.d(logTag, "_instance " + instance);
        socketStateChangedListener = stateChangedListener;
		instance = new PushListener();
		return instance;
	}

	private synchronized void connectAndListen() {
		Log.d(logTag, instance + " socket connect() - begin" + socketStateChangedListener);
		SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());

		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(3, 3);
            socketStateChangedListener.socketDisconnected();
			socketStateChangedListener.socketConnecting();
		}
		do {
			if (keepReading) {
				retryWithinThread = false;

				try {

					Log.d(logTag, instance + " connect() - url :: " + pushUrl);
					Log.d(logTag, instance + " connect() - pushPort :: " + pushPort);
					Log.w(logTag, "connect() Device ID:" + Utility.getDeviceId(PushService.getPushService()));
					Log.w(logTag, "connect() Device token:" + Utility.getDeviceToken(PushService.getPushService()));
					Log.w(logTag, "pt" + pushPort);

					if (pushUrl == null || pushUrl.trim().length() <= 0) {
						Log.d(logTag, instance + " Empty URL");
						Log.w(logTag, "pu" + pushUrl);
					} else {
						encodedRequest = RequestEncoder.getInstance().encode(4,
								new String[]{clientKey, sessionKey, userId, Utility.getDeviceId(PushService.getPushService()), Utility.getDeviceToken(PushService.getPushService()), Utility.getAppID(), EngageApp.supportTypingIndicator ? "true" : "false", EngageApp.supportHyperRealTimeIndicator ? "true" : "false", Utility.getAppVersion(PushService.getPushService()), Cache.isLoginReqSend || Cache.isPushSubscribedSuccessfully ? "false" : "true"});

						Cache.isLoginReqSend = false;

						if (pushPort == 5223) {
							isSecure = true;
						} else {
							isSecure = false;
						}

						retryCount++;

						Log.w(logTag, "retry " + retryCount);
						if (isSecure) {
							SSLContext sslcontext = SSLContext.getInstance("TLS");
							sslcontext.init(null, null, new SecureRandom());

							socket = (SSLSocket) sslcontext.getSocketFactory().createSocket();
							socket.connect(new InetSocketAddress(pushUrl, pushPort), 20000);

							((SSLSocket) socket).startHandshake();
						} else {

							socket = new Socket();
							socket.connect(new InetSocketAddress(pushUrl, pushPort), 20000);
						}

						socket.setKeepAlive(true);
						socket.setReceiveBufferSize(10240);
						outputStream = socket.getOutputStream();
						outputStream.write(encodedRequest.getBytes());
						outputStream.flush();

						Log.d(logTag, instance + " connect socket() - Written sub request to Socket. Now waiting for push !!!  ");
						Log.d(logTag, instance + " connect socket () - keepReading 1 :: " + keepReading);
						startHeartbeat();
						Log.d(logTag, instance + " connect socket() - keepReading 2 :: " + keepReading);
						Log.d(logTag, " socket() connected - socketStateChangedListener:: " + socketStateChangedListener);

						if (socketStateChangedListener != null) {
							socketStateChangedListener.socketConnected();
						} else if (BaseActivity.getBaseInstance() != null && BaseActivity.baseIntsance.get() != null) {
							BaseActivity.baseIntsance.get().hideSocketNotifMessage();
						}

						if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
							BaseActivity.getBaseInstance().get().dismissProgressDialog();
						}

						Cache.isHTTPFallback = false;
						Cache.isPushSubscribedSuccessfully = true;
						PushService.getPushService().stopUnreadConvPollStatusChecking();

						InputStream inputStream = socket.getInputStream();
						connected = true;
						retryCount = 0;

						try {
							while (keepReading) {
								byte[] buffer = new byte[10240];
								String responseFromSocket = "";
								int read;
								while ((read = inputStream.read(buffer)) != -1) {
									String data = new String(buffer, Charset.defaultCharset()).substring(0, read);
									responseFromSocket += data;

									Log.d(logTag, " connect() - GotPush:: " + responseFromSocket);

									// A complete message ends with a NUL character
									if (listenerRef != null && responseFromSocket.charAt((responseFromSocket.length()) - 1) == '\u0000') {
										listenerRef.get().gotRawIM(responseFromSocket);
										responseFromSocket = "";
									}
									buffer = new byte[10240];
								}
							}
						} catch (Exception e) {
							Log.e("PushListener", "connect: Handled logout exception ");
						}

					}

				} catch (java.io.IOException ioe) {
					Log.e(logTag, "ioe");
					ioe.printStackTrace();
					if (!hasNetworkConnection()) {
						retryWithinThread = false;
						Log.e(logTag, "No Network");
					} else {
						Log.e(logTag, "retry true");
						retryWithinThread = true;
						if (isSecure && !connected) {
							fallbackToUnsecure();
						}

						if (socketStateChangedListener != null) {
							socketStateChangedListener.resetStatus(3, -1);
							socketStateChangedListener.socketConnecting();
						}

						try {
							// implied sleep
							// to check for
							// network
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (socketStateChangedListener != null) {
							socketStateChangedListener.socketConnecting();
						}

					}
				} catch (Throwable t) {
					Log.e(logTag, "thr");
					t.printStackTrace();
					if (socketStateChangedListener != null) {
						socketStateChangedListener.resetStatus(-1, -1);
					}
				} finally {

					Log.d(logTag, instance + " connect() -finally--- isRetryWithinThread = " + retryWithinThread);

					if (PushService.getPushService() != null) {
						PushService.getPushService().stopMessageStatusChecking();
					}

					if (!retryWithinThread) {
						keepReading = false;
						if (!Cache.isPushSubscribedSuccessfully) {
							Cache.isPushSubscribedSuccessfully = false;
						}
					}

					Log.d(logTag, instance + " connect() -finally--- keepReading = " + keepReading);
					Log.d(logTag, "at instance " + instance);

					if (socket != null) {
						try {
							socket.close();
							Log.d(logTag, instance + " connect() - Socket Closed at instance " + instance);
							socket = null;
						} catch (Throwable e) {

							e.printStackTrace();
						}
					}

					if (heartbeatProcessor != null) {
						heartbeatProcessor.stopScheduledHeartbeat();
						Log.e(logTag, "heartbeat stopped");
					}

					heartbeatProcessor = null;

					Log.e(logTag, "socketStateChangedListener--- " + socketStateChangedListener);
					Log.d(logTag, "socket finally DISCONNECTED " + socketStateChangedListener + "::" + socket + "::" + instance + " ::" + retryCount + isSecure);
					boolean isBgJobTriggered = false;

					if (BaseActivity.getBaseInstance() != null && BaseActivity.baseIntsance.get() != null) {
						isBgJobTriggered = pref.getBoolean("isBGJobTriggered", false);
					}
					Log.d(logTag, "isBgJobTriggered " + isBgJobTriggered);

					if (!isBgJobTriggered) {

						connected = false;
						Log.d(logTag, "retry " + retryCount + " isSecure " + isSecure + " Cache.isHTTPFallback " + Cache.isHTTPFallback);

						if (retryCount < 2) {

							if (socketStateChangedListener != null) {
								socketStateChangedListener.resetStatus(3, -1);
								socketStateChangedListener.socketConnecting();
							}
						} else {
							if (EngageApp.getAppType() == 6 && Utility.isNetworkAvailable(EngageApp.baseAppIntsance.get().getApplicationContext())) {
								if (BaseActivity.getBaseInstance() != null && BaseActivity.baseIntsance
										.get() != null) {
									BaseActivity.baseIntsance.get().hideSocketNotifMessage();
								}
								connected = false;
								keepReading = false;
								retryWithinThread = false;
								retryCount = 0;

								if (socketStateChangedListener != null) {
									socketStateChangedListener.socketNotReachable(encodedRequest);
								}
								break;
							}
							connected = false;
							keepReading = false;
							retryWithinThread = false;
							retryCount = 0;

							if (socketStateChangedListener != null) {
								socketStateChangedListener.socketDisconnected();
							}
						}

						boolean isWipeOutEnabled = pref.getBoolean("device_wiped_out", false);

						boolean isDeviceDisabled = pref.getBoolean("device_disabled", false);
						boolean isLogin = pref.getBoolean("last_logged_in", true);

						Log.d(logTag, "Cache.unsubOverSocketSent " + Cache.unsubOverSocketSent);
						Log.d(logTag, "Cache.unsubRequestType " + Cache.unsubRequestType);

						if (!isDeviceDisabled && !isWipeOutEnabled && !isLogin && Cache.unsubOverSocketSent && Cache.unsubRequestType == 293 && BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
						{
							Log.w(logTag, "Logout :: Cache.unsubRequestType " + Cache.unsubRequestType);
							BaseActivity.baseIntsance.get().sendLogoutRequest();
							Cache.unsubOverSocketSent = false;
						}
					}
				}
			} else {
				break;
			}

		} while (true);

		boolean isLogin = pref.getBoolean("last_logged_in", true);
		if (isLogin) {
			instance = null;
		}
	}

	public void cleanupFlags() {
		retryCount = 0;
	}

	private void startHeartbeat() {
		if (PushService.getPushService() != null) {
			heartbeatProcessor = PushService.getPushService().getHeartbeatProcessor();
			heartbeatProcessor.startScheduledHeartbeat();
		}
	}

	private boolean hasNetworkConnection() {
		if (pushServiceRef != null && pushServiceRef.get() != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) pushServiceRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo == null) {
				Log.w(logTag, "Network negative");
				return false;
			}
			if (networkInfo.isConnected()) {
				Log.d(logTag, "" + instance + " NetworkInfo :: info.isConnectedOrConnecting() :: " + networkInfo.isConnected());
				Log.w(logTag, "Network possitive");
				return true;
			} else {
				Log.w(logTag, "Network negative");
				return false;
			}
		}
		return false;
	}

	private void fallbackToUnsecure() {
		Log.w(logTag, "Switching to UN-SECURE");
		isSecure = false;
		if (PushService.getPushService() != null) {
			PushService.getPushService().switchToUnsecure();
		}
		pushUrl = Engage.pushUrl;
		pushPort = Engage.pushPort;
	}

	public void closeConnection(boolean isEnabledWipeOut) {
		Log.w(logTag, "" + instance + " closeConnection() - begin" + isEnabledWipeOut);
		Cache.isPushSubscribedSuccessfully = false;

		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(-1, -1);
		} else {
			Log.d(logTag, " close Socket Connection() socketDisconnected socketStateChangedListener::" + socketStateChangedListener);
		}

		String encodedRequest;

		try {

			if (outputStream != null) {

				int unsubRequestType = isEnabledWipeOut ? 293 : 5;

				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(EngageApp.baseAppIntsance.get());
				encodedRequest = RequestEncoder.getInstance().encode(unsubRequestType, new String[]{clientKey, sessionKey, userId, Utility.getDeviceId(PushService.getPushService()), Utility.getDeviceToken(PushService.getPushService()), isEnabledWipeOut + "", Utility.getAppID()
						, Utility.getAppVersion(PushService.getPushService()),String.valueOf(notificationManagerCompat.areNotificationsEnabled()),"true"});
				Cache.unsubRequestType = unsubRequestType;

				Log.d(logTag, instance + " closeConnection() writting req");
				outputStream.write(encodedRequest.getBytes());
				outputStream.flush();
				outputStream.close();
				Cache.unsubOverSocketSent = true;

				Log.d(logTag, instance + " closeConnection() closed OS");
			}

			retryCount = 0;
			connected = false;
			keepReading = false;
			retryWithinThread = false;
		} catch (Throwable t) {
			t.printStackTrace();
			Cache.unsubOverSocketSent = false;
			Log.e(logTag, "thr");
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (heartbeatProcessor != null) {
					heartbeatProcessor.stopScheduledHeartbeat();
				}

				heartbeatProcessor = null;

				if (socket != null) {
					socket.close();
					socket = null;
				}

			} catch (Throwable t) {
				t.printStackTrace();
				Log.e(logTag, "thr");
			}
		}

		instance = null;
		Log.d(logTag, instance + " closeConnection() - end ");
	}


	public void closeSocketConnection() {
		Log.d(logTag, instance + " closeSocketConnection() - begin");

		connected = false;
		keepReading = false;
		retryWithinThread = false;
		retryCount = 0;

		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(-1, -1);
		} else {
			Log.d(logTag, " closeSocket Connection() socketDisconnected socketStateChangedListener::" + socketStateChangedListener);
		}

		try {
			outputStream = null;

			if (heartbeatProcessor != null) {
				heartbeatProcessor.stopScheduledHeartbeat();
			}

			heartbeatProcessor = null;

			if (socket != null) {
				socket.close();
				socket = null;
			}

		} catch (Throwable t) {
			t.printStackTrace();
			Log.e(logTag, "thr");
		}
		instance = null;
		Log.d(logTag, instance + " closeSocketConnection() - end ");
	}

	public boolean isConnectionON() {
		return keepReading;
	}

	@Override
	public void run() {
		connectAndListen();
	}

	public boolean sendRequest(Transaction transaction) {
        Log.d(logTag, "sendRequest() - begin " + transaction);
		String strRequest = RequestEncoder.getInstance().encode(transaction.requestType, transaction.requestParam);

		boolean result = false;
		try {
			if (outputStream != null) {
				outputStream.write(strRequest.getBytes());
				Log.d(logTag, "sendRequest() - request written ");
				outputStream.flush();
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
				if (transaction.requestType ==  12) {
					String[] requestParams = transaction.requestParam;
					AnalyticsUtility.sendEventOnScreen(requestParams[3] != null && requestParams[3].equals("chat") ?
							"a_coworker_conversation" : "a_team_conversation", "conversation", "messages_stats", "send_msg_count");
				}
				Log.d(logTag, "sendRequest() - request flushed ");
				if (transaction.extraInfo != null && transaction.requestType != 688) {
					((EngageMMessage) transaction.extraInfo).ackStatus = 4;
					Log.d(logTag, "sendRequest() - ((EngageMMessage) transaction.extraInfo).ackStatus " + ((EngageMMessage) transaction.extraInfo).ackStatus);
				}
			} else {
				if (transaction.requestType == 12) {
					transaction.mResponse.response.put("IM_ACK", 1);
				}
			}
			result = true;
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
			Log.e(logTag, "soe");
			if (transaction.requestType == 12) {
				transaction.mResponse.response.put("IM_ACK", 1);
			}
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable t) {
			Log.d(logTag, instance + " sendRequest() -  "+t.getMessage());
			Log.e(logTag, "th");
			t.printStackTrace();
			if (transaction.requestType == 12) {
				transaction.mResponse.response.put("IM_ACK", 1);
			}
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		Log.d(logTag, "sendRequest() - end ");
		return result;
	}

	public boolean sendRequest(byte[] strRequest) {
		Log.d(logTag, "sendRequest() - begin ");

		boolean result = false;
		try {
			if (outputStream != null) {
				outputStream.write(strRequest);
				Log.d(logTag, "sendRequest() - request written ");
				outputStream.flush();
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
				Log.d(logTag, "sendRequest() - request flushed ");
			}
			result = true;
		} catch (SocketException soe) {
			soe.printStackTrace();
			Log.e(logTag, "soe");
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable t) {
			Log.e(logTag, "th");
			t.printStackTrace();
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		Log.d(logTag, "sendRequest() - end ");
		return result;
	}

	public boolean updatePresence(String[] strRequestParam) {

		Log.d(logTag, "" + instance + " updatePresence() - begin");
		boolean result = false;

		try {

			String encodedRequest;
			encodedRequest = RequestEncoder.getInstance().encode(36, strRequestParam);

			Log.d(logTag, "" + instance + " updatePresence() writting req");
			if (outputStream != null) {
				outputStream.write(encodedRequest.getBytes());
				outputStream.flush();
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
			}
			result = true;
		} catch (Throwable t) {
			t.printStackTrace();
			Log.e(logTag, "thr");
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable ter) {
				Log.e(logTag, "thr");
			}
			result = false;
		}

		Log.d(logTag, "updatePresence() - end");
		return result;
	}

	public static class MyTrustManager implements X509TrustManager {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}
	}

	public static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String string, SSLSession sslSession) {
			return true;
		}
	}
}
