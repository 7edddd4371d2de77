// Stand-in for Google Maps' PolylineOptions (play-services-maps): what a new line starts with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions
{
    final List<LatLng> m_points = new ArrayList<LatLng>();
    float m_width       = 10;
    int m_color         = 0xff000000;
    boolean m_geodesic  = false;

    public PolylineOptions() {}

    public PolylineOptions add(LatLng... points)        { m_points.addAll(Arrays.asList(points)); return this; }
    public PolylineOptions width(float width)           { m_width = width; return this; }
    public PolylineOptions color(int color)             { m_color = color; return this; }
    public PolylineOptions geodesic(boolean geodesic)   { m_geodesic = geodesic; return this; }
}
