// Stand-in for Google Maps' MarkerOptions (play-services-maps): what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng m_position           = null;
    String m_title              = null;
    String m_snippet            = null;
    BitmapDescriptor m_icon     = null;
    float m_alpha               = 1;

    public MarkerOptions() {}

    /**
     * A null position is stored as given here, while the library's MarkerOptions throws
     * IllegalArgumentException for it.
     */
    public MarkerOptions position(LatLng position)      { m_position = position; return this; }
    public MarkerOptions title(String title)            { m_title = title; return this; }
    public MarkerOptions snippet(String snippet)        { m_snippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon)    { m_icon = icon; return this; }
    public MarkerOptions alpha(float alpha)             { m_alpha = alpha; return this; }
}
