// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): the map fragments hand their GoogleMap here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
