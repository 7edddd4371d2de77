// Stand-in for TMap's TMapPoint (SK TMap SDK): a point in degrees.
package com.skt.Tmap;

public class TMapPoint
{
    private final double m_latitude;
    private final double m_longitude;

    public TMapPoint(double latitude, double longitude)
    {
        m_latitude  = latitude;
        m_longitude = longitude;
    }

    public double getLatitude()     { return m_latitude; }
    public double getLongitude()    { return m_longitude; }
}
