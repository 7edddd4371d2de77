// Stand-in for Google Maps' Marker (play-services-maps): a marker kept by the GoogleMap stand-in. A map has
// one open info window at most; its markers share the slot that holds it.
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicReference;

public final class Marker
{
    private final String m_id;
    private final AtomicReference<Marker> m_info_slot;
    private LatLng m_position;
    private final String m_title;
    private final String m_snippet;
    private final BitmapDescriptor m_icon;
    private final float m_alpha;
    private float m_anchor_u = 0.5f, m_anchor_v = 1;

    public Marker(String id, MarkerOptions options, AtomicReference<Marker> infoSlot)
    {
        m_id        = id;
        m_info_slot = infoSlot;
        m_position  = options.m_position;
        m_title     = options.m_title;
        m_snippet   = options.m_snippet;
        m_icon      = options.m_icon;
        m_alpha     = options.m_alpha;
    }

    public String getId()                   { return m_id; }
    public String getSnippet()              { return m_snippet; }
    public LatLng getPosition()             { return m_position; }
    public void setPosition(LatLng latLng)  { m_position = latLng; }

    public void setAnchor(float anchorU, float anchorV)
    {
        m_anchor_u = anchorU;
        m_anchor_v = anchorV;
    }

    /** Opens this marker's info window in place of any other; a marker without a title has none. */
    public void showInfoWindow()
    {
        if(null != m_title)
            m_info_slot.set(this);
    }
}
