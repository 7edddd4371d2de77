// Stand-in for TMap's TMapTapi (SK TMap SDK), which reaches the TMap app on the phone:
// - installed check: the package manager knows the TMap package;
// - invokeRoute: ACTION_VIEW on tmap://route?goalname=..&goalx=<lon>&goaly=<lat>, sent to the TMap package;
// - invokeTmap: the TMap app's launch intent;
// - getTMapDownUrl: [0] the app's page in the phone's store app, [1] the same page on the web store;
// - key authentication: there is no key server here, so any non-empty key is taken and an empty one refused.
package com.skt.Tmap;

import java.util.ArrayList;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class TMapTapi
{
    public interface OnAuthenticationListenerCallback
    {
        void SKTMapApikeySucceed();
        void SKTMapApikeyFailed(String error);
    }

    static final String TMAP_PACKAGE = "com.skt.tmap.ku";          // the TMap app

    private final Context m_context;
    private OnAuthenticationListenerCallback m_auth_listener = null;

    public TMapTapi(Context context)
    {
        m_context = context;
    }

    public void setOnAuthenticationListener(OnAuthenticationListenerCallback listener)
    {
        m_auth_listener = listener;
    }

    /** The answer comes on the main thread after the caller's current work, to the listener set by then. */
    public void setSKTMapAuthentication(final String key)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if(null == m_auth_listener)
                return;

            if(null != key && !key.trim().isEmpty())
                m_auth_listener.SKTMapApikeySucceed();
            else
                m_auth_listener.SKTMapApikeyFailed("API key is empty");
        });
    }

    public boolean isTmapApplicationInstalled()
    {
        try
        {
            m_context.getPackageManager().getPackageInfo(TMAP_PACKAGE, 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public ArrayList<String> getTMapDownUrl()
    {
        ArrayList<String> urls = new ArrayList<String>();

        urls.add("market://details?id=" + TMAP_PACKAGE);
        urls.add("https://play.google.com/store/apps/details?id=" + TMAP_PACKAGE);
        return urls;
    }

    /** Asks TMap for a route to the named point; false when TMap did not take it. */
    public boolean invokeRoute(String name, float longitude, float latitude)
    {
        Uri uri = Uri.parse("tmap://route").buildUpon()
                .appendQueryParameter("goalname", name)
                .appendQueryParameter("goalx", String.valueOf(longitude))
                .appendQueryParameter("goaly", String.valueOf(latitude))
                .build();

        return start(new Intent(Intent.ACTION_VIEW, uri).setPackage(TMAP_PACKAGE));
    }

    /** Brings TMap to the front; false when it is not installed. */
    public boolean invokeTmap()
    {
        Intent intent = m_context.getPackageManager().getLaunchIntentForPackage(TMAP_PACKAGE);

        return (null != intent) && start(intent);
    }

    private boolean start(Intent intent)
    {
        if(!(m_context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            m_context.startActivity(intent);
            return true;
        }
        catch(ActivityNotFoundException e)
        {
            return false;
        }
    }
}
