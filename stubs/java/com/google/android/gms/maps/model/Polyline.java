// Stand-in for Google Maps' Polyline (play-services-maps): a line kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
    private final List<LatLng> m_points;
    private final float m_width;
    private final int m_color;
    private final boolean m_geodesic;

    public Polyline(PolylineOptions options)
    {
        m_points    = new ArrayList<LatLng>(options.m_points);
        m_width     = options.m_width;
        m_color     = options.m_color;
        m_geodesic  = options.m_geodesic;
    }

    /** Replaces the points with a copy of the list. */
    public void setPoints(List<LatLng> points)
    {
        m_points.clear();
        m_points.addAll(points);
    }
}
