// Stand-in for TMap's TMapView (SK TMap SDK): a plain View that keeps its API key and logo position and draws
// nothing.
package com.skt.Tmap;

import android.content.Context;
import android.view.View;

public class TMapView extends View
{
    public enum TMapLogoPositon
    {
        POSITION_BOTTOMRIGHT
    }

    private String m_api_key                    = null;
    private TMapLogoPositon m_logo_position     = TMapLogoPositon.POSITION_BOTTOMRIGHT;

    public TMapView(Context context)
    {
        super(context);
    }

    public void setSKTMapApiKey(String key)                     { m_api_key = key; }
    public void setTMapLogoPosition(TMapLogoPositon position)   { m_logo_position = position; }
}
