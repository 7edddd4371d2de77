// Stand-in for Google Maps' LatLngBounds (play-services-maps): the smallest box holding the points included.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder
    {
        private double m_south = Double.POSITIVE_INFINITY, m_north = Double.NEGATIVE_INFINITY;
        private double m_west  = Double.POSITIVE_INFINITY, m_east  = Double.NEGATIVE_INFINITY;

        public Builder() {}

        public Builder include(LatLng point)
        {
            m_south = Math.min(m_south, point.latitude);
            m_north = Math.max(m_north, point.latitude);
            // Plain min and max never wrap across the 180° meridian, unlike Google Maps, which may
            // when that gives a narrower box.
            m_west  = Math.min(m_west, point.longitude);
            m_east  = Math.max(m_east, point.longitude);
            return this;
        }

        /** Needs at least one included point. */
        public LatLngBounds build()
        {
            if(m_south > m_north)
                throw new IllegalStateException("no included points");

            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
