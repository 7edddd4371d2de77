// Stand-in for TMap's TMapData (SK TMap SDK): the app only creates one and calls nothing on it.
package com.skt.Tmap;

public class TMapData
{
    public TMapData() {}
}
