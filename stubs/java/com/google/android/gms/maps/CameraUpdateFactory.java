// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps): the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    private CameraUpdateFactory() {}

    /** Moves to the point and keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng)
    {
        return new CameraUpdate(map -> position(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom)
    {
        return new CameraUpdate(map -> position(latLng, zoom));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition)
    {
        return new CameraUpdate(map -> cameraPosition);
    }

    /** Centres the bounds and takes the largest zoom at which they fit the map view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding)
    {
        return new CameraUpdate(map ->
        {
            double x1 = GoogleMap.worldX(bounds.southwest.longitude);
            double x2 = GoogleMap.worldX(bounds.northeast.longitude);
            double y1 = GoogleMap.worldY(bounds.northeast.latitude);
            double y2 = GoogleMap.worldY(bounds.southwest.latitude);

            if(x2 < x1)
                x2 += 1;        // the bounds cross the 180th meridian

            LatLng centre = new LatLng(GoogleMap.latitude((y1 + y2) / 2), GoogleMap.longitude((x1 + x2) / 2));

            return position(centre, map.fitZoom(x2 - x1, y2 - y1, padding));
        });
    }

    private static CameraPosition position(LatLng target, float zoom)
    {
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }
}
