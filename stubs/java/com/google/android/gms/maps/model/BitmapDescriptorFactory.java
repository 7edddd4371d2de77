// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps): marker images by hue or resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static final float HUE_RED   = 0;        // hues in degrees on the colour wheel
    public static final float HUE_AZURE = 210;

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor defaultMarker(float hue)
    {
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(-1, resourceId);
    }
}
