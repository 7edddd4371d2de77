// Stand-in for Kakao Navi's KakaoNaviService (Kakao Navi SDK): starts the Kakao Navi app on the phone with the
// destination, by an ACTION_VIEW intent on
//   kakaonavi://navigate?name=..&x=<lon>&y=<lat>[&coord_type=wgs84][&vehicle_type=first][&rp_option=shortest]
// When no app takes it, the app's store page opens instead; when nothing takes that either, nothing happens.
package com.kakao.kakaonavi;

import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class KakaoNaviService
{
    static final String NAVI_PACKAGE = "com.locnall.KimGiSa";      // the Kakao Navi app

    private KakaoNaviService() {}

    public static void navigate(Context context, KakaoNaviParams params)
    {
        Uri.Builder uri = Uri.parse("kakaonavi://navigate").buildUpon()
                .appendQueryParameter("name", params.m_destination.m_name)
                .appendQueryParameter("x", String.valueOf(params.m_destination.m_x))
                .appendQueryParameter("y", String.valueOf(params.m_destination.m_y));

        if(null != params.m_options)
        {
            append(uri, "coord_type", params.m_options.m_coord_type);
            append(uri, "vehicle_type", params.m_options.m_vehicle_type);
            append(uri, "rp_option", params.m_options.m_rp_option);
        }

        if(!start(context, new Intent(Intent.ACTION_VIEW, uri.build())))
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NAVI_PACKAGE)));
    }

    private static void append(Uri.Builder uri, String key, Enum<?> value)
    {
        if(null != value)
            uri.appendQueryParameter(key, value.name().toLowerCase(Locale.ROOT));
    }

    private static boolean start(Context context, Intent intent)
    {
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            context.startActivity(intent);
            return true;
        }
        catch(ActivityNotFoundException e)
        {
            return false;
        }
    }
}
