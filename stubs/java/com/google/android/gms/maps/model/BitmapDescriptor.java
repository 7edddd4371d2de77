// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): names a marker image, a default marker of a
// hue or a drawable resource. Nothing is drawn from it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    final float m_hue;          // for a default marker, else -1
    final int m_resource_id;    // for a resource image, else 0

    BitmapDescriptor(float hue, int resourceId)
    {
        m_hue           = hue;
        m_resource_id   = resourceId;
    }
}
